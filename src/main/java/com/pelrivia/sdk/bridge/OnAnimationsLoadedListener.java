/*
 * Declares two callbacks: a result flag and a loaded list of campaigns.
 */
package com.pelrivia.sdk.bridge;

import com.pelrivia.sdk.json.model.transmitter.Campaign;

import java.util.ArrayList;

public interface OnAnimationsLoadedListener {

    void onLoadResult(boolean hasResult);

    void onAnimationsLoaded(ArrayList<Campaign> animations);

}
