/*
 * Callback that receives a clicked item's integer position.
 */
package com.daldavio.sweepin.bridge;

public interface OnCustomClick
{
    void onClickAt(int pos);
}
