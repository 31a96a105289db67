/*
 * Tastes response made of the inherited header fields plus a TastesData payload.
 */
package com.daldavio.sweepin.json.tastes;

import com.daldavio.sweepin.json.WsHeader;

/**
 * Tastes base class
 */
public class BaseTastes extends WsHeader {

    private TastesData data;

    public TastesData getData () { return data; }
}
