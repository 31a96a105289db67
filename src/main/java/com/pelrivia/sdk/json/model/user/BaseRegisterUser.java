package com.pelrivia.sdk.json.model.user;

import com.pelrivia.sdk.json.ApiResponse;

/**
 * @class BaseRegisterUser
 * @brief Base Model for User registration feedback
 */

public class BaseRegisterUser extends ApiResponse{

    /**
     * Adds no state. Only the ApiResponse fields apply.
     */
    public BaseRegisterUser() {

    }
}
