package com.pelrivia.sdk.bridge;

/**
 * Listener for scanned beacons. PelriviaConfig only exposes a getter for it, so it declares no
 * callback.
 */
public interface OnScannedBeaconsListener {
}
