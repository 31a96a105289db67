/*
 * Holds one transmitter's identifier strings together with the campaigns and points of interest
 * linked to it. Every field is read-only through a getter, and the lists are returned as stored,
 * without copying.
 */
package com.pelrivia.sdk.json.model.transmitter;

import com.pelrivia.sdk.json.model.partner.Poi;

import java.util.List;

/**
 * @class Transmitter
 * @brief Transmitter Model
 */

public class Transmitter {

    private String instance;
    private String major;
    private String minor;
    private String namespace;
    private String type;
    private String uuid;
    private List<Campaign> animations;
    private List<Poi> poi;

    /**
     * Returns the animations field under the name campaigns, matching the name Poi uses for its
     * own animations list.
     */
    public List<Campaign> getCampaigns() {
        return animations;
    }

    public String getInstance() {
        return instance;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getNamespace() {
        return namespace;
    }

    public List<Poi> getPoi() {
        return poi;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }
}
