/*
 * Drives the SDK end to end under Robolectric, starting from the host app's launch. Each test is
 * bracketed by AppHost's newProcess() and end(). Most tests sign in through the login and
 * permission screens with signedIn(). They then feed in location fixes, beacon scans, QR scan
 * results or NFC intents, and check the screens, dialogs, notifications, requests and server logs
 * that follow. The helpers share state through the Robolectric application, the AltBeacon
 * manager's notifier lists, the SDK's SQLite tables and the test server's recorded logs. The tests
 * that switch on entry/exit logging or change the base URL set them back before returning.
 */
package com.pelrivia.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldavio.sweepin.AppHost;
import com.daldavio.sweepin.util.MyPrefs_;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelrivia.sdk.database.AnimationDbHelper;
import com.pelrivia.sdk.json.ApiResponse;
import com.pelrivia.sdk.json.model.log.AnimationLog;
import com.pelrivia.sdk.json.model.transmitter.BaseQrCode;
import com.pelrivia.sdk.network.GsonRequest2;
import com.pelrivia.sdk.network2.AnimationApi;
import com.pelrivia.sdk.network2.AnimationLogApi;
import com.pelrivia.sdk.network2.BeaconLogApi;
import com.pelrivia.sdk.network2.QrCodeRequester;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.SystemUtils;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import standin.StandInServer;

import static com.daldavio.sweepin.AppHost.end;
import static com.daldavio.sweepin.AppHost.newProcess;
import static com.daldavio.sweepin.AppHost.next;
import static com.daldavio.sweepin.AppHost.sent;
import static com.daldavio.sweepin.AppHost.settle;
import static com.daldavio.sweepin.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's campaign jobs from the app's start: beacons, QR codes and NFC tags to the campaign screens, logs, offline cache. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
    /**
     * Proximity UUID of every beacon built by beacon(). It is also the ID and first identifier of
     * the region that range() and the exit test report.
     */
    static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    /**
     * An Eddystone frame (service UUID 0xfeaa) with a 10-byte namespace and a 6-byte instance.
     * stored() looks up the offline campaigns by this same namespace string, so the two must stay
     * equal.
     */
    static final Beacon EDDYSTONE = new Beacon.Builder().setId1("0xedd1ebeac04e5defa017").setId2("0x0bdb87539b67")
            .setServiceUuid(0xfeaa).build();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Runs before every test, including those that never call signedIn().
        newProcess();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test failed, so end() is reached after every test.
        end();
    }

    /** The device gets a fix at the given place. */
    public static void at(double lat, double lng) {
        // The fix goes through the GPS provider's shadow with the current time. settle() then lets
        // the code that reacts to it run before the caller goes on.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        settle();
    }

    public static Activity signedIn() {
        // Default place for the fix. offlineCampaignsAndLogsSentLater later moves 0.0001° in each
        // direction from it, about 11 m of latitude, to send a fresh fix.
        return signedIn(45.7745, 4.8320);
    }

    /**
     * With Bluetooth and network location on, Camille logs in, grants the location permission and
     * gets a fix at the given place (the Croix-Rousse unless given): the dashboard she reaches.
     */
    public static Activity signedIn(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted on the shadow application, so checks made by the app after
        // launch see them.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        // The flag is written to the app's preferences before launch() so that the launch reads
        // it.
        new MyPrefs_(app).edit().previouslyStarted().put(true).apply();
        AppHost.launch();
        // next() hands back the login screen. Its two fields are filled before the connection
        // button is clicked.
        Activity login = next();
        ((TextView) login.findViewById(com.daldavio.sweepin.R.id.email_login)).setText("camille@sweepin.example");
        ((TextView) login.findViewById(com.daldavio.sweepin.R.id.password_login)).setText("canuts2017");
        login.findViewById(com.daldavio.sweepin.R.id.btn_connection_login).performClick();
        Activity ask = next();
        // Drops the activity queued on the shadow application at this point. Later
        // peekNextStartedActivity and getNextStartedActivity checks then see only what the test
        // itself sets off.
        shadowOf(app).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is applied to the shadow first, so a permission check made inside this
        // callback already sees it.
        ask.onRequestPermissionsResult(5, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity dashboard = next();
        // Builds the service from the Intent the app queued, creates it and gives it one start
        // command (flags 0, start id 1). It is kept in AppHost.service.
        AppHost.service = Robolectric.buildService(PelriviaService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The fix comes after the service is running, so that its location handling receives it.
        at(lat, lng);
        return dashboard;
    }

    public static Beacon beacon(String major, String minor) {
        // Major and minor are decimal strings such as "100" and "1", which the builder parses into
        // identifiers.
        return new Beacon.Builder().setId1(UUID).setId2(major).setId3(minor).build();
    }

    /** The radio reports the beacon in a scan. */
    public static void range(Beacon beacon) {
        // Each ranging notifier registered with the AltBeacon manager gets a one-beacon list in a
        // region that matches UUID with any major and minor. If no notifier is registered yet, the
        // loop does nothing.
        for (RangeNotifier n : BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getRangingNotifiers())
            n.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region(UUID, Identifier.parse(UUID), null, null));
        settle();
    }

    /** The user goes to the home screen: the shown activity pauses and stops. */
    public static void home(Activity shown) {
        // Pause comes before stop, as Android orders them. The activity is not destroyed, so its
        // views can still be checked afterwards.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(shown);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(shown);
    }

    /** The server's logs that have the key, as their fields joined by spaces. */
    static List<String> logs(String key, String... fields) {
        // Keeps the server's logs in their recorded order, skipping any object without key. For
        // each kept object it joins the values of fields in the given order. For example, fields
        // id and action give "105 anim_opened". A kept object that lacks one of the fields makes
        // get() return null and the call throws.
        List<String> logs = new ArrayList<>();
        for (JsonElement e : StandInServer.logs()) {
            JsonObject l = e.getAsJsonObject();
            if (!l.has(key)) continue;
            StringBuilder b = new StringBuilder();
            for (String f : fields) b.append(b.length() > 0 ? " " : "").append(l.get(f).getAsString());
            logs.add(b.toString());
        }
        return logs;
    }

    public static String text(Activity activity, int id) {
        // findViewById returns null for an id not in the layout, and the call then throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    static String message() {
        // Looks up the SDK's own message id inside the dialog. If no dialog has been shown yet,
        // getLatestDialog() is null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    public static int count(String prefix) {
        int n = 0;
        // Entries of sent are matched as method, space, URL, so a prefix such as "GET " followed
        // by a path counts every request under that path.
        for (String s : sent) if (s.startsWith(prefix)) n++;
        return n;
    }

    static Notification notification(String text) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification[] found = new Notification[1];
        // Polls through until() because the notification may be posted after other queued work.
        // The one-slot array holds the match, since a lambda cannot assign a local. If several
        // notifications carry the text, the last one listed wins.
        until(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications())
                if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) found[0] = n;
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the link in the campaign's text: the data of the screen it asks for. */
    static String tap(Activity screen, String link) {
        WebView content = (WebView) screen.findViewById(R.id.content);
        // Hands the link to the WebView's client as a tap would. The returned data is that of the
        // activity the client started, and if none was started the call throws.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    static void media(String path, int millis) {
        // Registers a duration for the SDK's media URL with no preparation delay. For example,
        // 125000 ms is shown as "02:05" and 65000 ms as "01:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://sdk.example/media/" + path), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /**
     * S6, S8: a ranged beacon's campaigns open in the foreground, once per beacon, and come as a
     * notification in the background that opens them: an audio campaign that plays, a simple one's dialog.
     */
    @Test
    public void rangedBeaconsOpenTheirCampaignsOrNotify() throws Exception {
        media("traboules-walk.mp3", 125000);
        signedIn();
        range(beacon("100", "1"));
        Activity list = next();
        assertEquals("Several campaigns near you", list.getTitle().toString());
        assertEquals(2, ((ListView) list.findViewById(R.id.pelrivia_campaigns_list)).getCount());
        // Ranging the same beacon a second time must make no second transmitter request and start
        // no screen.
        range(beacon("100", "1"));
        assertEquals(1, count("GET https://sdk.example/transmitters/"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // The list is sent to the background first, so the Eddystone campaign comes as a
        // notification instead of a screen.
        home(list);
        range(EDDYSTONE);
        Notification notification = notification("Audio walk");
        assertEquals(com.daldavio.sweepin.R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(0xFFE94E3D, notification.ledARGB);
        notification.contentIntent.send();
        Activity audio = next();
        assertEquals("02:05", text(audio, R.id.duration_media));
        assertEquals("tel:+33400000031", tap(audio, "tel:+33400000031"));
        // Plays for 3000 ms, pauses, then lets 3000 ms more pass. The progress stays at 00:03
        // because paused time is not counted.
        audio.findViewById(R.id.playOrPause).performClick();
        AppHost.run(3000);
        audio.findViewById(R.id.playOrPause).performClick();
        AppHost.run(3000);
        assertEquals("00:03", text(audio, R.id.progress_time));
        SeekBar timeline = (SeekBar) audio.findViewById(R.id.timeline);
        // A user seek to 60000 ms followed by 1000 ms of play gives 61 s, shown as "01:01".
        shadowOf(timeline).getOnSeekBarChangeListener().onProgressChanged(timeline, 60000, true);
        audio.findViewById(R.id.playOrPause).performClick();
        AppHost.run(1000);
        assertEquals("01:01", text(audio, R.id.progress_time));
        // Three campaigns were received, but only the audio one (105) was opened.
        assertEquals(Arrays.asList("101 anim_received", "102 anim_received", "105 anim_received", "105 anim_opened"),
                logs("action", "id", "action"));

        home(audio);
        // A fix at another place, with the app in the background, brings the simple campaign's
        // notification. The notification opens its dialog.
        at(45.7640, 4.8357);
        notification("Last hour of the market").contentIntent.send();
        next();
        assertEquals("Last hour of the market", message());
    }

    /** S7: the list, the loyalty, simple and rich screens, chained simple dialogs, and campaign links. */
    @Test
    public void campaignScreensShowEachTemplate() {
        signedIn();
        range(beacon("100", "1"));
        Activity screen = next();
        ListView list = (ListView) screen.findViewById(R.id.pelrivia_campaigns_list);
        // Item 1 opens the detail view inside the list's own activity. After back, the same list
        // view takes the click on item 0, which shows a simple dialog.
        shadowOf(list).performItemClick(1);
        settle();
        assertEquals("Café des Canuts", text(screen, R.id.title));
        assertEquals("Café des Canuts Croix-Rousse", screen.getTitle().toString());
        screen.onBackPressed();
        shadowOf(list).performItemClick(0);
        settle();
        assertEquals("Coffee for one euro", message());

        range(beacon("600", "1"));
        next();
        assertEquals("Raclette night", message());
        // The positive button of the first simple dialog leads to the next simple dialog in the
        // chain.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        settle();
        assertEquals("Tomme at -15%", message());

        range(beacon("300", "1"));
        Activity rich = next();
        assertEquals("Vélo Rhône", text(rich, R.id.title));
        assertEquals(View.VISIBLE, rich.findViewById(R.id.share_bar).getVisibility());
        WebView content = (WebView) rich.findViewById(R.id.content);
        // An external link first asks for confirmation. Only after the positive button, and 100 ms
        // of run time, is the view intent started.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://www.example.org/bikes");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.example.org/bikes", browser.getAction() + " " + browser.getDataString());
        assertEquals("tel:+33400000051", tap(rich, "tel:+33400000051"));
        // The color check is tested at both ends: white counts as light and black does not.
        assertTrue(SystemUtils.isLightColor(Color.WHITE));
        assertFalse(SystemUtils.isLightColor(Color.BLACK));
    }

    /** S10: a full loyalty card (five visits) is reset through the server. */
    @Test
    public void aFullLoyaltyCardIsReset() {
        signedIn();
        // Five rounds of the two beacons give the five visits that fill the card. next() then
        // returns the list they opened.
        for (int visit = 0; visit < 5; visit++) {
            range(beacon("100", "1"));
            range(beacon("100", "2"));
        }
        Activity screen = next();
        shadowOf((ListView) screen.findViewById(R.id.pelrivia_campaigns_list)).performItemClick(1);
        settle();
        // The reset is asked for and then confirmed in a second dialog. The checks below expect
        // exactly one refresh request, with the reset layout and the spinner hidden.
        screen.findViewById(R.id.btn_reset_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_positive).performClick();
        settle();
        assertEquals(1, count("POST https://sdk.example/loyalties/102/refresh"));
        assertEquals(View.GONE, screen.findViewById(R.id.loyalty_reset_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.spinner).getVisibility());
    }

    /**
     * S9, S8: with the server down, known beacons show their campaigns from the offline database,
     * whatever beacon came before; the logs that failed are kept and sent together later.
     */
    @Test
    public void offlineCampaignsAndLogsSentLater() throws Exception {
        signedIn();
        // Waits until the Eddystone campaigns, stored with their offline image field, are in the
        // database, before the server goes down.
        until(() -> stored().contains("imageOffline"));
        assertTrue(stored().contains("imageOffline"));
        StandInServer.setDown(true);
        // A beacon that has nothing stored offline starts no screen while the server is down.
        range(beacon("10", "1"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        range(EDDYSTONE);
        assertEquals("Maison des Traboules", text(next(), R.id.title));
        range(beacon("100", "1"));
        assertEquals(2, ((ListView) next().findViewById(R.id.pelrivia_campaigns_list)).getCount());
        // The logs that failed while the server was down are kept as rows in the Logs table.
        assertEquals(2, logRows());
        AnimationDbHelper db = new AnimationDbHelper(RuntimeEnvironment.getApplication());
        assertFalse(db.hasLog(5, db.getReadableDatabase()));

        StandInServer.setDown(false);
        // With the server back, a new fix is followed by the kept logs reaching the server in this
        // order, and by the table being emptied.
        at(45.7746, 4.8321);
        assertEquals(Arrays.asList("105 anim_received", "101 anim_received"), logs("action", "id", "action"));
        assertEquals(0, logRows());
    }

    static int logRows() {
        // Counts every row of the Logs table and closes the cursor before returning.
        Cursor c = new AnimationDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT * FROM Logs", null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The campaigns stored for the Eddystone beacon, as JSON. */
    static String stored() {
        Cursor c = new AnimationDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT animation FROM Animations WHERE beaconNamespace = ?", new String[]{"0xedd1ebeac04e5defa017"});
        // Returns an empty string when no row matches. The blob is decoded with the platform's
        // default charset.
        String json = c.moveToFirst() ? new String(c.getBlob(0)) : "";
        c.close();
        return json;
    }

    /**
     * Simple class names of the EventBus events received, in arrival order. It is filled only
     * after a test registers this instance.
     */
    final List<String> events = new ArrayList<>();

    @Subscribe
    public void on(Object event) {
        // The Object parameter makes this subscriber receive every event type posted to the
        // default bus.
        events.add(event.getClass().getSimpleName());
    }

    /**
     * The SDK's calls send JSON; a new server URL reaches the next call; each reply, failure or
     * empty 400 answers the call that was sent, and a failed batch keeps no earlier single log.
     */
    @Test
    public void sdkCallsAndTheirReplies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        AnimationLog opened = new AnimationLog();
        opened.setAnimationsIds(Collections.singletonList(101));
        opened.setUserAction("anim_opened");
        // A log request built by GsonRequest2 declares a JSON body in UTF-8.
        assertEquals("application/json; charset=utf-8", new GsonRequest2<>(Request.Method.POST, "https://sdk.example/logs",
                opened, ApiResponse.class, new HashMap<String, String>(), null, null).getBodyContentType());
        // A 400 with an empty body, given to the beacon log error handler, must post an ErrorData
        // event.
        BeaconLogApi.getInstance(app).onErrorResponse(new VolleyError(new NetworkResponse(400, new byte[0], false, 0, null)));
        BaseQrCode moved = new BaseQrCode();
        moved.setServerUrl("https://sdk2.example");
        // A QR code that carries a server URL changes the base that the next endpoint call uses.
        // BASE_URL is set back right after the read, so later calls go to the usual server.
        new QrCodeRequester().onQrCodeReceived(moved);
        String transmitters = ApiEndpoints.getInstance().getTransmitterUrl();
        ApiEndpoints.BASE_URL = "https://sdk.example";
        assertEquals("https://sdk2.example/transmitters", transmitters);
        assertEquals(Arrays.asList("ErrorData", "BaseQrCode"), events);

        // The server is started only now. The checks above call the handlers and endpoints
        // directly, without any request.
        StandInServer.start();
        events.clear();
        AnimationApi.getInstance(app).fetchAnimations();
        AnimationApi.getInstance(app).deleteAnimation(103);
        AnimationLogApi.getInstance(app).sendAnimationLog(opened);
        settle();
        // Compared as sets, because the order of the two replies is not fixed. A set also ignores
        // a repeated event.
        assertEquals(new TreeSet<>(Arrays.asList("AnimationData", "DeletedAnimation")), new TreeSet<>(events));
        StandInServer.setDown(true);
        // An empty batch sent while the server is down. The failed batch must leave no row, not
        // even the single log sent before it.
        AnimationLogApi.getInstance(app).sendLogs(new HashMap<String, ArrayList<Map<String, String>>>());
        settle();
        assertEquals(0, logRows());
    }

    /** S16: with entry/exit logging on, a newly detected beacon is logged as an entry and a region exit as its exit. */
    @Test
    public void beaconEntriesAndExitsAreLoggedWhenLoggingIsOn() {
        signedIn();
        range(beacon("100", "1"));
        // Logging is switched on only after the first scan, so that scan logs no entry. The
        // finally block switches it off again even if a step throws.
        PelriviaConfig.enableEntryExitLog(true);
        try {
            for (MonitorNotifier n : BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getMonitoringNotifiers())
                n.didExitRegion(new Region(UUID, Identifier.parse(UUID), null, null));
            settle();
            range(beacon("100", "1"));
        } finally {
            PelriviaConfig.enableEntryExitLog(false);
        }
        assertEquals(Arrays.asList("exit " + UUID + " 100 1", "entry " + UUID + " 100 1"), logs("kind", "kind", "uuid", "major", "minor"));
    }

    /** S12: a scan from the settings: the SDK's code shows its campaign, a URL opens the browser, other text nothing. */
    @Test
    public void scannedQrCodes() {
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission and an activity that resolves the scan intent are set up, so the
        // settings' QR entry can start a scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        signedIn().findViewById(com.daldavio.sweepin.R.id.btn_parameters).performClick();
        Activity settings = next();

        // A code in the SDK's own scheme, with uuid, major and minor, opens that transmitter's
        // campaign. Its page is loaded in the WebView.
        scan(settings, "pelrivia://sdk.example/qr?uuid=8492e75f-4fd6-469d-b132-043fe94921d8&maj=200&min=1");
        assertEquals("https://media.example/pages/reading-club.html", shadowOf((WebView) next().findViewById(R.id.content)).getLastLoadedUrl());
        scan(settings, "https://www.example.org/page");
        assertEquals("https://www.example.org/page", shadowOf(app).getNextStartedActivity().getDataString());
        // Requests are counted before the plain text. Neither that text nor the mail link read
        // through readQrCode may add a request.
        int requests = sent.size();
        scan(settings, "hello world");
        assertNull(shadowOf(app).getNextStartedActivity());
        PelriviaConfig.readQrCode("mailto:support@app-backend.example");
        assertEquals(requests, sent.size());
    }

    /** Taps the QR code entry of the settings; the scanner app answers with the text. */
    static void scan(Activity settings, String text) {
        settings.findViewById(com.daldavio.sweepin.R.id.view_text_qr_code).performClick();
        Activity scanner = next();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The scanner returns RESULT_OK with the text in SCAN_RESULT. The screen that started the
        // scan must then be finishing.
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        settle();
        assertTrue(scanner.isFinishing());
    }

    /** S13: a tag that the app reads, or that the system hands to the campaign screen, shows its video campaign. */
    @Test
    public void nfcTagsShowTheirCampaign() {
        media("market-day.mp4", 65000);
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("https://sdk.example/nfc/04a2249a3b5c80/open"));
        // The manifest's first match for an NDEF intent with this URI must be the SDK's campaign
        // activity.
        assertEquals(PelriviaAnimationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(tag, 0).get(0).activityInfo.name);
        Activity dashboard = signedIn();
        // A tag whose transmitter has no campaign now closes its screen, as an unknown tag does.
        PelriviaConfig.readNfc(dashboard, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("https://sdk.example/nfc/04c3e1f2a0b7d1/open")));
        Activity empty = next();
        assertTrue(empty.isFinishing());
        // Android stops the screen that closed.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(empty);
        PelriviaConfig.readNfc(dashboard, tag);
        Activity video = next();
        assertEquals("Market day", text(video, R.id.title));
        // 65000 ms of media is shown as "01:05". Two seconds of play before the pause give
        // "00:02".
        assertEquals("01:05", text(video, R.id.duration_media));
        video.findViewById(R.id.playOrPause).performClick();
        AppHost.run(2000);
        video.findViewById(R.id.playOrPause).performClick();
        assertEquals("00:02", text(video, R.id.progress_time));
        // Only the video campaign is logged. The tag without a campaign adds no log.
        assertEquals(Collections.singletonList("106 anim_received"), logs("action", "id", "action"));
    }
}
