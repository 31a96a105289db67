/*
 * Holds one partner's logo, name and points of interest, and orders partners by their names
 * without regard to letter case.
 */
package com.pelrivia.sdk.json.model.partner;

import java.util.List;

/**
 * @class Partner
 * @brief Model to hold one Partner
 */

public class Partner implements Comparable<Partner> {

    private String logo;
    private String name;
    private List<Poi> pois;

    @Override
    public int compareTo(Partner partner) {
        return getName().toUpperCase().compareTo(partner.getName().toUpperCase());
    }

    public String getLogo() {
        return this.logo;
    }

    public String getName() {
        return this.name;
    }

    public List<Poi> getPois() {
        return this.pois;
    }
}
