package com.pelrivia.sdk;

import android.content.Context;
import android.util.Log;

import com.pelrivia.sdk.bridge.OnBridgeCommandListener;
import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.Preferences;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Singleton that monitors and ranges iBeacon and Eddystone-UID beacons, one region per UUID. The
 * nearest ranged beacon becomes an animation request on the bridge. While entry/exit logging is
 * on, a newly detected beacon is an entry and a region exit ends the last one detected, both as
 * "uuid--major--minor" identifiers.
 */
public class BeaconScanner implements RangeNotifier, MonitorNotifier {
    private static final String TAG = LogHelper.tagFor(BeaconScanner.class);

    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    // Service UUID that the Eddystone-UID parser sets on the beacons it builds
    private static final int EDDYSTONE_SERVICE_UUID = 0xfeaa;

    private static BeaconScanner instance;
    private Context context;
    private BeaconManager beaconManager;
    private OnBridgeCommandListener bridge;
    /**
     * Keyed by UUID, so adding a known UUID again keeps a single region.
     */
    private final Map<String, Region> regions = new HashMap<>();

    private BeaconScanner() {
    }

    public static BeaconScanner getInstance() {
        if (instance == null) {
            instance = new BeaconScanner();
        }
        return instance;
    }

    /**
     * Sets the parsers, the scan periods from Preferences and the notifiers, then binds the
     * consumer. Monitoring and ranging can start once the consumer's onBeaconServiceConnect runs.
     */
    public void init(Context context, BeaconManager beaconManager, BeaconConsumer consumer, OnBridgeCommandListener bridge) {
        this.context = context;
        this.beaconManager = beaconManager;
        this.bridge = bridge;

        // The manager is shared by the whole application, so its parser list is rebuilt rather
        // than added to on every call.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(BeaconParser.EDDYSTONE_UID_LAYOUT));

        beaconManager.setForegroundScanPeriod(Preferences.getForegroundScanPeriod(context));
        beaconManager.setForegroundBetweenScanPeriod(Preferences.getForegroundBetweenScanPeriod(context));
        beaconManager.setBackgroundScanPeriod(Preferences.getBackgroundScanPeriod(context));
        beaconManager.setBackgroundBetweenScanPeriod(Preferences.getBackgroundBetweenScanPeriod(context));

        // Both are sets, so calling init again adds no second notifier.
        beaconManager.addRangeNotifier(this);
        beaconManager.addMonitorNotifier(this);

        beaconManager.bind(consumer);
    }

    /**
     * The UUID is both the region's unique id and its first identifier, so an Eddystone namespace
     * given as hex also makes a region.
     */
    public void addRegion(String uuid) {
        regions.put(uuid, new Region(uuid, Identifier.parse(uuid), null, null));
    }

    // Fails quietly until the service is bound; onBeaconServiceConnect starts it again
    public void startMonitoring() {
        try {
            for (Region region : regions.values()) {
                beaconManager.startMonitoringBeaconsInRegion(region);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startRanging() {
        try {
            for (Region region : regions.values()) {
                beaconManager.startRangingBeaconsInRegion(region);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the nearest beacon of each scan is requested, and only when it differs from the last
     * one detected, so a beacon in range is not requested again on every scan.
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        Beacon nearest = null;

        for (Beacon beacon : beacons) {
            if (nearest == null || beacon.getDistance() < nearest.getDistance()) {
                nearest = beacon;
            }
        }

        if (nearest != null) {
            boolean eddystone = nearest.getServiceUuid() == EDDYSTONE_SERVICE_UUID;
            String detected = eddystone ? nearest.getId1() + "--" + nearest.getId2()
                    : nearest.getId1() + "--" + nearest.getId2() + "--" + nearest.getId3();

            if (!detected.equals(Preferences.getLastBeaconDetected(context))) {
                Preferences.setLastBeaconDetected(context, detected);

                // A region names its UUID only, so the entry is logged once ranging names the beacon.
                if (PelriviaConfig.isEntryExitLogEnabled()) {
                    bridge.onIdentifier(detected);
                }

                if (eddystone) {
                    bridge.onAnimationRequest(null, null, null, nearest.getId1().toString(), nearest.getId2().toString());
                } else {
                    bridge.onAnimationRequest(nearest.getId1().toString(), nearest.getId2().toString(), nearest.getId3().toString(), null, null);
                }
            }
        }
    }

    @Override
    public void didEnterRegion(Region region) {
    }

    /**
     * Leaving a region also forgets the last beacon detected, so it is requested again on return.
     */
    @Override
    public void didExitRegion(Region region) {
        if (PelriviaConfig.isEntryExitLogEnabled()) {
            bridge.onExitIdentifier(Preferences.getLastBeaconDetected(context));
        }
        Preferences.setLastBeaconDetected(context, "");
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        if (PelriviaConfig.isEntryExitLogEnabled()) {
            Log.d(TAG, (state == INSIDE ? "Entered " : "Exited ") + toIdentifier(region));
        }
    }

    // A region made from a UUID alone gives "uuid--null--null"
    private String toIdentifier(Region region) {
        return region.getId1() + "--" + region.getId2() + "--" + region.getId3();
    }
}
