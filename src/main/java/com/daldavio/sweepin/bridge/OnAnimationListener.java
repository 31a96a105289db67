/*
 * Callback that receives the campaign a user clicked.
 */
package com.daldavio.sweepin.bridge;

import com.pelrivia.sdk.json.model.transmitter.Campaign;

public interface OnAnimationListener
{
    void onClickAnimation(Campaign animation);
}
