package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

/**
 * Stand-in for the Twitter kit, which no registry serves. It only holds its credentials.
 */
public class Twitter {

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
