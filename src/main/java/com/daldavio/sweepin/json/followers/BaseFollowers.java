package com.daldavio.sweepin.json.followers;

import com.daldavio.sweepin.json.WsHeader;

/**
 * number of the followers of a specific poi
 */
public class BaseFollowers extends WsHeader {

    /**
     * FollowersRequest reads this directly, so a successful response must include it.
     */
    private FollowersData data;

    public FollowersData getData () { return data; }
}
