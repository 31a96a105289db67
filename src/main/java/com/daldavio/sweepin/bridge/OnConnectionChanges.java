/*
 * Callback that receives a boolean connection state change.
 */
package com.daldavio.sweepin.bridge;

public interface OnConnectionChanges
{
    void onConnectionChanges(boolean state);
}
