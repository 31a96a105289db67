/*
 * Response whose data field wraps the loyalty payload.
 */
package com.pelrivia.sdk.json.model.loyalty;

import com.pelrivia.sdk.json.ApiResponse;

public class BaseLoyalty extends ApiResponse {

    private LoyaltyData data;

    public LoyaltyData getData() {
        return data;
    }
}
