/*
 * Feed response made of the shared header fields plus a FeedData payload.
 */
package com.daldavio.sweepin.json.feed;

import com.daldavio.sweepin.json.WsHeader;

/**
 * Feed base class
 */
public class BaseFeed extends WsHeader {

    private FeedData data;

    public FeedData getData () { return data; }
}
