package com.daldavio.sweepin.json;

/**
 * Common base of the web service classes. The request header itself is built by
 * request.Header, so nothing is read from here.
 */
public class WsHeader {
}
