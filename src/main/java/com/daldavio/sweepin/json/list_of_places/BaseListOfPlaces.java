/*
 * Response of the list of places call, wrapping a ListOfPlacesData payload.
 */
package com.daldavio.sweepin.json.list_of_places;

import com.daldavio.sweepin.json.WsHeader;

public class BaseListOfPlaces extends WsHeader {
    private ListOfPlacesData data;

    public ListOfPlacesData getData () { return data; }
}
