/*
 * Deprecated callback that receives one identifier string to handle.
 */
package com.pelrivia.sdk.bridge;

@Deprecated
public interface OnHandleSimpleAnimationListener {
    void onHandleIdentifier(String identifier);
}
