package com.pelrivia.sdk;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.pelrivia.sdk.bridge.OnBridgeCommandListener;
import com.pelrivia.sdk.json.model.transmitter.BaseTransmitter;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    private static final String TRANSMITTER = "{'data':{'transmitters':[{'type':'beacon','uuid':'u','major':'1','minor':'2',"
            + "'animations':[{'id':7,'title':'Coffee','templateType':'rich'}],'poi':[{'id':3,'name':'Cafe'}]}]}}";

    @Test
    public void doNotDisturbKeepsATransmittersCampaignsFromShowing() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(PelriviaService.class).create();
        BaseTransmitter transmitter = new Gson().fromJson(TRANSMITTER, BaseTransmitter.class);

        PelriviaConfig.disableAllCampaigns(app, true);
        EventBus.getDefault().post(transmitter);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());

        PelriviaConfig.disableAllCampaigns(app, false);
        EventBus.getDefault().post(transmitter);
        assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
    }

    @Test
    public void aRangedIBeaconRequestsItsCampaignsByUuidMajorAndMinor() {
        final List<String> requested = new ArrayList<>();
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        BeaconScanner.getInstance().init(RuntimeEnvironment.getApplication(), beaconManager,
                Robolectric.buildService(PelriviaService.class).create().get(), new Bridge() {
                    @Override
                    public void onAnimationRequest(String uuid, String major, String minor, String transmitterId, String action) {
                        Collections.addAll(requested, uuid, major, minor, transmitterId, action);
                    }
                });
        Beacon beacon = new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2("100").setId3("1").build();

        for (RangeNotifier notifier : beaconManager.getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("r", null, null, null));
        }

        assertEquals(java.util.Arrays.asList("f7826da6-4fa2-4e98-8024-bc5b71e0893e", "100", "1", null, null), requested);
    }

    private abstract static class Bridge implements OnBridgeCommandListener {
        @Override
        public void onIdentifier(String identifier) {
        }

        @Override
        public void onErrorMessage(String errorMessage) {
        }
    }
}
