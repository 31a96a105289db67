/*
 * Media response made of the inherited header fields plus a MediaData payload.
 */
package com.daldavio.sweepin.json.medias;

import com.daldavio.sweepin.json.WsHeader;

/**
 * media class
 */

public class BaseMedia extends WsHeader {

    private MediaData data;

    public MediaData getData() {
        return data;
    }
}
