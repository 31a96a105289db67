/*
 * Feed payload holding a partner list and its total count, both passed on by FeedRequest to its
 * callback.
 */
package com.daldavio.sweepin.json.feed;

import com.pelrivia.sdk.json.model.partner.Partner;

import java.util.List;

public class FeedData {

    private int totalCount;
    private List<Partner> partners;

    public List<Partner> getPartners() { return partners; }

    public int getTotalCount() { return totalCount; }
}
