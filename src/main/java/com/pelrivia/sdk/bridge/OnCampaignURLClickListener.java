package com.pelrivia.sdk.bridge;

/**
 * Receives a URL clicked in a campaign. Returning true stops the SDK from opening it itself.
 */
public interface OnCampaignURLClickListener {
    boolean onCampaignURLCLick(String url);
}
