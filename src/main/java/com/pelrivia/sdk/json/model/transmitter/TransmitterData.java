package com.pelrivia.sdk.json.model.transmitter;

import com.pelrivia.sdk.json.ApiResponse;

import java.util.List;

/**
 * @class TransmitterData
 * @brief Model to hold list of Transmitters
 */

public class TransmitterData extends ApiResponse {
    
    private List<Transmitter> transmitters;
    
    /**
     * Nothing in this class assigns the list, so it may be null.
     */
    public List<Transmitter> getTransmitters() {
        return transmitters;
    }
}
