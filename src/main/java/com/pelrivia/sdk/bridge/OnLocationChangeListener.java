/*
 * Declares one callback with no arguments, for a location change.
 */
package com.pelrivia.sdk.bridge;

public interface OnLocationChangeListener {
    void onLocationChange();
}
