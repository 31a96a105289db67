package com.pelrivia.sdk.bridge;

/**
 * Bridge commands. Animation requests carry UUID/minor/major or namespace/instance as strings.
 */
public interface OnBridgeCommandListener {

    void onIdentifier(String identifier);

    void onAnimationRequest(
            String beaconUuid,
            String beaconMinor,
            String beaconMajor,
            String beaconNamespace,
            String beaconInstance
    );

    void onErrorMessage(String message);
}
