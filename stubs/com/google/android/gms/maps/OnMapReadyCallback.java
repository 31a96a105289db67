package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps callback; the maps library for support fragments is served by no
 * registry (only an AndroidX one is).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
