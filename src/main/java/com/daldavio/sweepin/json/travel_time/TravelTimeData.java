/*
 * One row of a travel time response, holding a list of elements that each carry a duration.
 */
package com.daldavio.sweepin.json.travel_time;

import com.daldavio.sweepin.json.WsHeader;

import java.util.List;

public class TravelTimeData extends WsHeader {

    private List<TravelTimeElement> elements;

    public List<TravelTimeElement> getElements() {
        return elements;
    }
}
