package com.pelrivia.sdk.bridge;

/**
 * Answer of the user to the location permission request of PermissionDialogActivity.
 */
public interface OnAccessLocationListener {

    void onAccessLocationGranted();

    void onAccessLocationDenied();

}
