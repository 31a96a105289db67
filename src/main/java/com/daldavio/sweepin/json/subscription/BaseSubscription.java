/*
 * Subscription response that carries the same FeedData payload as the feed, a partner list and a
 * total count.
 */
package com.daldavio.sweepin.json.subscription;

import com.daldavio.sweepin.json.WsHeader;
import com.daldavio.sweepin.json.feed.FeedData;

/**
 * subscribe or unsubscribe
 */
public class BaseSubscription extends WsHeader {

    private FeedData data;

    public FeedData getData () { return data; }
}
