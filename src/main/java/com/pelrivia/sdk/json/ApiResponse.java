/*
 * Base for API response models, holding transport details set through setters: ETag, server URL,
 * status code, and whether the call came from GPS or a beacon. Of these, only the server URL and
 * the GPS-or-beacon flag can be read back here.
 */
package com.pelrivia.sdk.json;

public class ApiResponse {
    protected String eTag;
    protected String serverUrl;
    protected int statusCode;
    protected boolean calledFromGpsOrBeacon;

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isCalledFromGpsOrBeacon() {
        return calledFromGpsOrBeacon;
    }

    public void setCalledFromGpsOrBeacon(boolean calledFromGpsOrBeacon) {
        this.calledFromGpsOrBeacon = calledFromGpsOrBeacon;
    }

    public void setEtag(String eTag) {
        this.eTag = eTag;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
