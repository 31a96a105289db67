/*
 * Log entry made of a list of animation IDs, a user action, and a creation value, each filled in
 * through a setter. The creation value has no getter here, so it can be set but not read back
 * through this class.
 */
package com.pelrivia.sdk.json.model.log;

import com.pelrivia.sdk.json.ApiResponse;

import java.util.List;

public class AnimationLog extends ApiResponse {

    private List<Integer> animationsIds;
    private String userAction;
    private String created;

    public List<Integer> getAnimationsIds() {
        return animationsIds;
    }

    public String getUserAction() {
        return userAction;
    }

    public void setAnimationsIds(List<Integer> animationsIds) {
        this.animationsIds = animationsIds;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setUserAction(String userAction) {
        this.userAction = userAction;
    }
}
