package com.pelrivia.sdk.json.model.user;

import com.pelrivia.sdk.json.ApiResponse;

/**
 * @class RegisterUserSuccess
 * @brief Model for User registration success
 */

public class RegisterUserSuccess extends ApiResponse {

    /**
     * Adds no state. Only the ApiResponse fields apply.
     */
    public RegisterUserSuccess() {

    }
}
