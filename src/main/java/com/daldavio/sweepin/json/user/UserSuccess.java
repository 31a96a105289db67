package com.daldavio.sweepin.json.user;

/**
 * Posted on the EventBus after a successful user request. userAction is "registration_action"
 * after an account creation and null otherwise.
 */
public class UserSuccess {
    private String userAction;

    public String getUserAction() {
        return userAction;
    }

    public void setUserAction(String userAction) {
        this.userAction = userAction;
    }
}
