/*
 * Travel time response made of rows of TravelTimeData, each holding elements whose duration
 * carries text.
 */
package com.daldavio.sweepin.json.travel_time;

import com.daldavio.sweepin.json.WsHeader;

import java.util.List;

public class BaseTravelTime extends WsHeader {
    private List<TravelTimeData> rows;

    public List<TravelTimeData> getRows() {
        return rows;
    }
}
