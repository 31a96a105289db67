package com.pelrivia.sdk.json.model.transmitter;

import com.pelrivia.sdk.json.ApiResponse;

/**
 * @class BaseTransmitter
 * @brief Base model for Transmitter data
 */

public class BaseTransmitter extends ApiResponse {
    
    private TransmitterData data;
    
    /**
     * Nothing in this class assigns data, so getData() can return null.
     */
    public TransmitterData getData() {
        return data;
    }
}
