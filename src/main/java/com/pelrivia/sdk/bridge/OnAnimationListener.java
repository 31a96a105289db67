/*
 * Declares one callback that receives the campaign a user clicked.
 */
package com.pelrivia.sdk.bridge;

import com.pelrivia.sdk.json.model.transmitter.Campaign;

public interface OnAnimationListener {
    void onClickAnimation(Campaign campaign);
}
