/*
 * Payload of BaseUser holding one User, which stays null unless deserialization sets it.
 */
package com.daldavio.sweepin.json.user;

public class UserData {

    private User user;

    public UserData() {
    }

    public User getUser() {
        return user;
    }
}
