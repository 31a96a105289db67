/*
 * User profile model that extends the shared header type and is read through getters only; with no
 * setters and an empty constructor, its fields stay at 0 or null unless deserialization fills
 * them.
 */
package com.daldavio.sweepin.json.user;

import com.daldavio.sweepin.json.WsHeader;

public class User extends WsHeader {
    private long id;
    private String email;
    private int civility;
    private String lastName;
    private String firstName;
    private String birthDate;
    /**
     * The login flags are stored as int, not boolean, so isFacebookLogin and isGoogleLogin return
     * the raw number.
     */
    private int isFacebookLogin;
    private int isGoogleLogin;
    private String socialAvatar;

    public User() {
    }

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public int getCivility() {
        return civility;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public int isFacebookLogin() {
        return isFacebookLogin;
    }

    public int isGoogleLogin() {
        return isGoogleLogin;
    }

    public String getSocialAvatar() {
        return socialAvatar;
    }
}
