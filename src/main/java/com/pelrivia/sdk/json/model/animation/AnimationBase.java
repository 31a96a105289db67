/*
 * Holds the list of campaigns that make up an animations payload.
 */
package com.pelrivia.sdk.json.model.animation;

import com.pelrivia.sdk.json.model.transmitter.Campaign;

import java.util.List;

public class AnimationBase {

    private List<Campaign> animations;

    public List<Campaign> getCampaigns() {
        return animations;
    }
}
