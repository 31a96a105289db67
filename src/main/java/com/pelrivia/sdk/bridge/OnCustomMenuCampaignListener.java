package com.pelrivia.sdk.bridge;

/**
 * Listener for a custom campaign menu. PelriviaConfig only exposes a getter for it, so it declares
 * no callback.
 */
public interface OnCustomMenuCampaignListener {
}
