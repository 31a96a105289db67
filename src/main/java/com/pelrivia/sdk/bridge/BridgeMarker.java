package com.pelrivia.sdk.bridge;

/**
 * Marker interface for a bridge implementation.
 */
public interface BridgeMarker {
}
