/*
 * Payload carrying the follower count that FollowersRequest hands to its callback.
 */
package com.daldavio.sweepin.json.followers;

public class FollowersData {

    private int followers;

    public int getFollowers() { return followers; }
}
