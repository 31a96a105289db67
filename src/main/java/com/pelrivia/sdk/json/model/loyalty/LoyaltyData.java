/*
 * Loyalty payload holding a list of campaigns, exposed only through a getter.
 */
package com.pelrivia.sdk.json.model.loyalty;

import com.pelrivia.sdk.json.model.transmitter.Campaign;

import java.util.List;

public class LoyaltyData {
    private List<Campaign> campaigns;

    public List<Campaign> getCampaigns() {
        return campaigns;
    }
}
