/*
 * Single travel time entry whose duration holds the text value.
 */
package com.daldavio.sweepin.json.travel_time;

public class TravelTimeElement {

    private TravelTime duration;

    public TravelTime getDuration() {
        return duration;
    }
}
