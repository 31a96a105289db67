package com.google.android.gms.maps.model;

/**
 * Stand-in for a Google Maps marker description, which no registry serves for the support library.
 */
public class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
