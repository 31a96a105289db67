/*
 * Robolectric tests that drive the app and its SDK through screens, fixes and beacons, then check
 * the outcome: what the settings screen asks for, the stored location and dashboard cards after a
 * fix, the service started on boot, Bluetooth asked for by the service, beacon campaigns served
 * while the server is down, the spacing of the next fix, sign-up registration and do-not-disturb.
 * Each test runs between newProcess in start and end in stop. Robolectric only records started
 * activities and services, so the tests read them back from the application shadow in start order.
 */
package com.pelrivia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.daldavio.sweepin.AppHost;
import com.daldavio.sweepin.util.MyPrefs_;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.pelrivia.sdk.events.BluetoothStateEvent;
import com.pelrivia.sdk.json.model.transmitter.Campaign;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.daldavio.sweepin.AppHost.end;
import static com.daldavio.sweepin.AppHost.newProcess;
import static com.daldavio.sweepin.AppHost.settle;
import static com.daldavio.sweepin.AppHost.until;
import static com.daldavio.sweepin.PlacesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's start and location tracking, and what a fix brings (S1-S5, S14, S15). */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts BluetoothStateEvent deliveries to onEvent; only the Bluetooth test registers this
     * instance with the default EventBus, and it expects exactly one.
     */
    private int answers;

    @Subscribe
    public void onEvent(BluetoothStateEvent event) {
        answers++;
    }

    @Before
    public void start() throws ReflectiveOperationException {
        newProcess();
    }

    @After
    public void stop() {
        end();
    }

    /** The titles of the campaigns the app asked to show last. */
    private List<String> shown() {
        // The peek leaves the intent queued so until can poll it; the get below consumes it, so a
        // later call reads the next start.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent screen = shadowOf(app).getNextStartedActivity();
        // Any earlier start still queued fails this check, which is why one test drains the queue
        // first.
        assertEquals(PelriviaAnimationActivity.class.getName(), screen.getComponent().getClassName());
        List<String> titles = new ArrayList<>();
        // The cast is unchecked, so a list holding another type would fail only inside this loop.
        for (Campaign c : (List<Campaign>) screen.getSerializableExtra("anims")) titles.add(c.getTitle());
        return titles;
    }

    @Test
    public void theStartAsksForWhatIsOffThenThePermissionThenTracksEachFix() {
        launchSignedIn("camille@sweepin.example");
        Activity settings = AppHost.follow();
        assertTrue(settings instanceof SettingsActivity);
        // Rows show only for what is off: Wi-Fi stays hidden while the Bluetooth and location rows
        // are visible.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_wifi).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_bluetooth).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_location).getVisibility());

        settings.findViewById(R.id.settings_ask).performClick();
        settings.findViewById(R.id.settings_continue).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Continue records two starts in this order: the permission intent, then the location
        // source settings; reading them in the other order fails both checks.
        Intent permission = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // There the user turns network location on, then grants the permission.
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A recorded intent creates no activity, so the permission intent is replayed into a built
        // PermissionDialogActivity to grant it.
        grant(Robolectric.buildActivity(PermissionDialogActivity.class, permission).setup().get());
        Activity dashboard = AppHost.follow();
        assertNotNull(startServices());

        at(45.764, 4.8357);
        LatLng last = PelriviaConfig.getLastKnownLocation(app);
        // 1e-4 degrees is about 11 m of latitude, so the stored location must match the fix
        // closely.
        assertEquals(45.764, last.latitude, 1e-4);
        assertEquals(4.8357, last.longitude, 1e-4);
        assertEquals("Marché de la Presqu'île", cards(dashboard).get(0));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.run(100);
        assertEquals(PelriviaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bluetoothLeftOffOnTheSettingsScreenIsAskedForByTheService() {
        // Permission and network location are set first, so Bluetooth is the only thing left off.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launchSignedIn("camille@sweepin.example");
        Activity settings = AppHost.follow();
        settings.findViewById(R.id.settings_bluetooth).performClick();
        settings.findViewById(R.id.settings_continue).performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

        startServices();
        assertTrue(AppHost.follow() instanceof BluetoothActivity);
        // Registered only now, so answers counts just what follows the dialog's positive button.
        EventBus.getDefault().register(this);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1, answers);
    }

    @Test
    public void thePartnersNearAFixKeepTheirBeaconCampaignsForWhenTheServerIsOut() throws Exception {
        dashboardAt("camille@sweepin.example", "canuts2017", 45.7745, 4.8320);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // With the port closed every call is refused, so both titles must come from campaigns the
        // SDK kept from the partners fetched at the fix.
        StandInServer.setDown(true);
        Beacon beacon = new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2("100").setId3("1").build();
        // Each ranging notifier is called directly with the one beacon in place of the library's
        // own ranging; the region's null ids match any beacon.
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("r", null, null, null));
        }
        assertEquals(Arrays.asList("Coffee for one euro", "Loyalty card"), shown());
    }

    @Test
    public void theClosestPlaceSetsHowFarTheNextFixIs() {
        // In Paris, far from every place: the closest is in Lyon, and the next fix comes halfway.
        dashboardAt("louis@sweepin.example", "traboules", 48.8566, 2.3522);
        float[] metres = new float[1];
        // Paris to this Lyon place is roughly 390 km, so the newest request should ask for about
        // 195 km between fixes; metres / 200 allows 1 % of that, near 2 km.
        Location.distanceBetween(48.8566, 2.3522, 45.7745, 4.8320, metres);
        assertEquals(metres[0] / 2, nextFix(), metres[0] / 200);

        // In Lyon, among several partners, the closest of them all sets it, whichever answer lands last.
        at(45.7590, 4.8318);
        // The closest place is about 150 m away (0.0011° of latitude and 0.0012° of longitude at
        // 45.76°), so the expected spacing is near 77 m, within under 1 m.
        Location.distanceBetween(45.7590, 4.8318, 45.7579, 4.8330, metres);
        assertEquals(metres[0] / 2, nextFix(), metres[0] / 200);
    }

    /**
     * The last GPS request recorded decides the result; with none recorded, get(-1) throws.
     */
    private static float nextFix() {
        List<LocationRequest> requests = shadowOf(locations()).getLocationRequests(LocationManager.GPS_PROVIDER);
        return requests.get(requests.size() - 1).getMinUpdateDistanceMeters();
    }

    @Test
    public void aNewUserIsRegisteredWithTheSdkServer() {
        new MyPrefs_(app).edit().previouslyStarted().put(true).apply();
        AppHost.launch();
        AppHost.run(1500);
        Activity login = AppHost.follow();
        ((EditText) login.findViewById(com.daldavio.sweepin.R.id.prenom)).setText("Jules");
        ((EditText) login.findViewById(com.daldavio.sweepin.R.id.nom)).setText("Favre");
        ((EditText) login.findViewById(com.daldavio.sweepin.R.id.email_inscription)).setText("jules@sweepin.example");
        ((EditText) login.findViewById(com.daldavio.sweepin.R.id.password_inscription)).setText("fourviere");
        login.findViewById(com.daldavio.sweepin.R.id.btn_inscription).performClick();
        settle();
        // segment returns a copy of what was posted to ws_user_seg for this identifier; with
        // nothing posted it is null and this line throws.
        JsonObject registered = StandInServer.segment("jules@sweepin.example").getAsJsonObject();
        assertEquals("Jules", registered.get("firstName").getAsString());
        assertEquals("Favre", registered.get("lastName").getAsString());
    }

    @Test
    public void doNotDisturbKeepsCampaignsAwayUntilTurnedOffInTheSettings() {
        Activity dashboard = dashboardAt("camille@sweepin.example", "canuts2017", 45.7745, 4.8320);
        dashboard.findViewById(com.daldavio.sweepin.R.id.btn_parameters).performClick();
        View doNotDisturb = AppHost.follow().findViewById(com.daldavio.sweepin.R.id.switch_do_not_disturb);
        doNotDisturb.performClick();
        at(45.7579, 4.8330);
        // While the switch is on, a fix may start no activity and post no notification.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());

        // A second click turns it off, and the next fix must start the animation screen again.
        doNotDisturb.performClick();
        at(45.764, 4.8357);
        assertEquals(Arrays.asList("Last hour of the market"), shown());
    }
}
