package com.pelrivia.sdk.json.model.partner;

import java.util.List;

/**
 * @class PartnerData
 * @brief Model to hold list of partners
 */

public class PartnerData {

    private List<Partner> partners;

    /**
     * Returns the list as held. It is null unless the list has been populated.
     */
    public List<Partner> getPartners() {
        return this.partners;
    }
}
