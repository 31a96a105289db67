/*
 * Response whose data field wraps a closest-POI result.
 */
package com.pelrivia.sdk.json.model.closest_poi;

import com.pelrivia.sdk.json.ApiResponse;

public class BaseClosestPoi extends ApiResponse {
     private ClosestPoi data;

    public ClosestPoi getData() {
        return data;
    }
}
