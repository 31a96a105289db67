package com.pelrivia.sdk.json.model.partner;

import com.pelrivia.sdk.json.ApiResponse;

/**
 * @class BasePartner
 * @brief Base model to hold partners data
 */

public class BasePartner extends ApiResponse {

    /**
     * Nothing in this class assigns data, so getData() can return null.
     */
    private PartnerData data;

    public PartnerData getData() {
        return data;
    }
}
