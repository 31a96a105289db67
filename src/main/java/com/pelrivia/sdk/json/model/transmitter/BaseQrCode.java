package com.pelrivia.sdk.json.model.transmitter;

import com.pelrivia.sdk.json.ApiResponse;

/**
 * @class BaseQrCode
 * @brief Base model for Transmitter data
 */

public class BaseQrCode extends ApiResponse {
    
    private TransmitterData data;
    
    /**
     * Nothing in this class assigns data, so getData() can return null.
     */
    public TransmitterData getData() {
        return data;
    }
}
