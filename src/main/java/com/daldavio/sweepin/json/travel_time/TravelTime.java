/*
 * Duration value inside a travel time element, exposed only as text.
 */
package com.daldavio.sweepin.json.travel_time;

public class TravelTime {

    private String text;

    public String getText() {
        return text;
    }
}
