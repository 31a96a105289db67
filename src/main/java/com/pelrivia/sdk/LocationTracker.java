package com.pelrivia.sdk;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelrivia.sdk.bridge.BridgeMarker;
import com.pelrivia.sdk.bridge.OnAnimationsLoadedListener;
import com.pelrivia.sdk.network2.ClosestPoiApi;
import com.pelrivia.sdk.network2.PartnerApi;
import com.pelrivia.sdk.util.EmptyHolder;
import com.pelrivia.sdk.util.Preferences;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that follows the device location through the platform LocationManager. Each fix is
 * saved in Preferences, announced with an EmptyHolder event, and used to fetch the partners and
 * the closest POI around it.
 */
public class LocationTracker implements LocationListener {

    /**
     * Created with the class, so getInstance never returns null, even before start.
     */
    private static final LocationTracker instance = new LocationTracker();

    private Application application;
    private LocationManager locationManager;
    private Location location;
    private boolean connected;
    /**
     * Metres to move before the next fix. Zero until the distance to the closest POI is known.
     */
    private float minDistance = 0;
    /**
     * True until a distance has been received for the latest fix.
     */
    private boolean newFix;

    private LocationTracker() {
    }

    public static LocationTracker getInstance() {
        return instance;
    }

    /**
     * Registers for updates from the network and GPS providers, then handles the last known
     * location at once. The listener is told whether a location was available; the bridge only
     * marks the caller.
     */
    public void start(Application application, BridgeMarker bridge, OnAnimationsLoadedListener onAnimationsLoadedListener) {
        this.application = application;
        locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);

        // Without the location permission nothing is registered and the tracker stays
        // disconnected.
        try {
            requestUpdates();
            connected = true;
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        refreshLocation();
        onAnimationsLoadedListener.onLoadResult(location != null);
    }

    public void stop() {
        if (connected) {
            locationManager.removeUpdates(this);
            connected = false;
        }
    }

    /**
     * Handles the newest last known location again, so partners and listeners are refreshed
     * without waiting for the device to move. Does nothing before start.
     */
    public void refreshLocation() {
        if (connected) {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location last = gps == null || (network != null && network.getTime() > gps.getTime()) ? network : gps;

            if (last != null) {
                onLocationChanged(last);
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Receives the distance in km to a close POI. The next fix is asked for once the device
     * has covered half of the smallest one since the last fix, so it arrives before the POI is
     * reached.
     */
    public void onSpeedChanged(float distance) {
        if (newFix || distance * 500 < minDistance) {
            minDistance = distance * 500;
        }
        newFix = false;

        if (connected) {
            requestUpdates();
        }
    }

    // Registering the same listener again replaces its previous request
    private void requestUpdates() {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, minDistance, this);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, minDistance, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        newFix = true;

        Preferences.setCurrentLocation(application, (float) location.getLatitude(), (float) location.getLongitude());
        // Subscribers read the new coordinates from Preferences.
        EventBus.getDefault().post(new EmptyHolder());

        PartnerApi.getInstance(application).fetchPartner(location.getLatitude(), location.getLongitude(), true);
        ClosestPoiApi.getInstance(application).fetchClosestPoi(location.getLatitude(), location.getLongitude());
    }

    // Older Android versions have no default bodies for these, so they are written out
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
