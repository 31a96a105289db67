package com.pelrivia.sdk.bridge;

/**
 * Receives the identifier of a simple push campaign the user acted on.
 */
public interface OnCatchIdentifierListener {
    void onCatchIdentifier(String identifier);
}
