/*
 * Response carrying a single float distance along with the shared response details.
 */
package com.pelrivia.sdk.json.model.closest_poi;

import com.pelrivia.sdk.json.ApiResponse;

public class ClosestPoi extends ApiResponse {

    private float distance;

    public float getDistance() {
        return distance;
    }
}
