/*
 * User response wrapping UserData, which in turn holds the User.
 */
package com.daldavio.sweepin.json.user;

import com.daldavio.sweepin.json.WsHeader;

public class BaseUser extends WsHeader {
    private UserData data;

    public UserData getData () { return data; }
}
