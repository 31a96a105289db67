package com.pelrivia.sdk.bridge;

/**
 * Bridge commands. Animation requests carry UUID/major/minor or namespace/instance as strings.
 */
public interface OnBridgeCommandListener {

    void onIdentifier(String identifier);

    void onAnimationRequest(
            String beaconUuid,
            String beaconMajor,
            String beaconMinor,
            String beaconNamespace,
            String beaconInstance
    );

    void onExitIdentifier(String identifier);
}
