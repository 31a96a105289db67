/*
 * Places payload with a partner list, handed unchanged to ListOfPlacesRequest's success callback.
 */
package com.daldavio.sweepin.json.list_of_places;

import com.pelrivia.sdk.json.model.partner.Partner;

import java.util.List;

public class ListOfPlacesData {

    private List<Partner> partners;

    public List<Partner> getPartners() { return partners; }
}
