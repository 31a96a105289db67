/*
 * Last received feed response reusing FeedData; LastReceivedFeedRequest posts it on the EventBus.
 */
package com.daldavio.sweepin.json.last_received;

import com.daldavio.sweepin.json.WsHeader;
import com.daldavio.sweepin.json.feed.FeedData;

public class BaseLastReceivedFeed extends WsHeader {

    private FeedData data;

    public FeedData getData () { return data; }
}
