/*
 * Response whose data field wraps the animations payload.
 */
package com.pelrivia.sdk.json.model.animation;

import com.pelrivia.sdk.json.ApiResponse;

public class AnimationData extends ApiResponse {

    private AnimationBase data;

    public AnimationBase getData() {
        return data;
    }
}
