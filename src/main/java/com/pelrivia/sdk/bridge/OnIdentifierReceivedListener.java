/*
 * Declares one callback that is passed a received identifier string.
 */
package com.pelrivia.sdk.bridge;

public interface OnIdentifierReceivedListener {

    void onIdentifierReceived(String identifier);

}
