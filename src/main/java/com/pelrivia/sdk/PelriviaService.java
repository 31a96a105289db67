/*
 * Runs as a sticky background service that turns beacon sightings, location updates and server
 * responses into campaign animations, notifications and server logs. onStartCommand and several
 * callbacks each set one of three readiness flags, and notifyReadyIfComplete posts a ready event
 * once all three hold. Partner, transmitter and QR responses arrive as EventBus events. Their
 * handlers store transmitters in SQLite, register beacon regions and hand campaign lists to
 * onAnimationsLoaded, which opens the animation activity in the foreground or posts a notification
 * in the background. Pending rows of the Logs table are sent with each partner response and
 * deleted only when an AddedLog event arrives.
 */
package com.pelrivia.sdk;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelrivia.sdk.bridge.BridgeMarker;
import com.pelrivia.sdk.bridge.OnAnimationsLoadedListener;
import com.pelrivia.sdk.bridge.OnBridgeCommandListener;
import com.pelrivia.sdk.database.AnimationDbHelper;
import com.pelrivia.sdk.events.BluetoothStateEvent;
import com.pelrivia.sdk.events.ReadyEvents;
import com.pelrivia.sdk.network2.AnimationLogApi;
import com.pelrivia.sdk.network2.BeaconLogApi;
import com.pelrivia.sdk.network2.TransmitterRequester;
import com.pelrivia.sdk.json.model.animation.AnimationData;
import com.pelrivia.sdk.json.model.log.AddedLog;
import com.pelrivia.sdk.json.model.log.AnimationLog;
import com.pelrivia.sdk.json.model.partner.BasePartner;
import com.pelrivia.sdk.json.model.partner.Partner;
import com.pelrivia.sdk.json.model.partner.Poi;
import com.pelrivia.sdk.json.model.transmitter.BaseQrCode;
import com.pelrivia.sdk.json.model.transmitter.BaseTransmitter;
import com.pelrivia.sdk.json.model.transmitter.Campaign;
import com.pelrivia.sdk.json.model.transmitter.Transmitter;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.EmptyHolder;
import com.pelrivia.sdk.util.Preferences;
import com.pelrivia.sdk.util.SdkContext;
import com.pelrivia.sdk.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PelriviaService extends Service implements OnBridgeCommandListener, BridgeMarker, OnAnimationsLoadedListener, BeaconConsumer {

    /**
     * Obtained in onCreate; onStartCommand, startBeaconScanning and onDestroy all use it, so they
     * rely on onCreate having run first, which the service lifecycle ensures.
     */
    private BeaconManager beaconManager;
    /**
     * Returned from onBind; LocalBinder declares no members, so a bound client gets no reference
     * to this service through it.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Set when a read of the Logs table finds rows to send and cleared only by the AddedLog
     * handler. Until then, further reads return null even if rows were added.
     */
    private boolean logsLoaded = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * Serves both as the notification id and as the PendingIntent request code, and is incremented
     * after each post. The first notification uses 0 and the second uses 1, so each one is added
     * instead of replacing the last, and FLAG_UPDATE_CURRENT never overwrites the extras of an
     * earlier notification's intent.
     */
    private int notificationId = 0;
    /**
     * Set once in onCreate from a SystemUtils check; when true, no BeaconScanner initialisation,
     * monitoring, ranging or region registration happens, and onBeaconServiceConnect leaves
     * beaconBound unset.
     */
    private boolean backgroundDisabled;
    /**
     * Set by onLoadResult, or by onStartCommand when LocationTracker is already connected.
     */
    private boolean serviceReady;
    /**
     * Static, so it outlives a single service instance: within one process the ready event is
     * posted at most once, even if the service is destroyed and created again.
     */
    private static boolean readyEventPosted;
    /**
     * Set by onBeaconServiceConnect, or by onStartCommand when the beacon manager is already bound
     * to this service.
     */
    private boolean beaconBound;
    /**
     * Set by any BluetoothStateEvent, or by onStartCommand when no Bluetooth prompt has to be
     * shown.
     */
    private boolean scanRequested;

    // Returns null when the logs were already read and not yet cleared, or when there are none
    private Map<String, ArrayList<Map<String, String>>> loadAnimationLogs(SQLiteDatabase db) {

        if (!logsLoaded) {
            // All columns are read, but only animationId, created and action are copied into each
            // entry.
            Cursor cursor = db.rawQuery("SELECT * FROM Logs;", null);

            if (cursor.moveToFirst()) {
                // Only a batch that is sent waits for its AddedLog; an empty table is read again.
                logsLoaded = true;

                Map<String, ArrayList<Map<String, String>>> logs = new HashMap<>();

                ArrayList<Map<String, String>> logsList = new ArrayList<>();

                do {
                    Map<String, String> logEntry = new HashMap<>();
                    // The animationId column becomes the "id" key, so the result looks like
                    // {"animationsLogs": [{"id", "created", "action"}, ...]} with one map per row,
                    // in cursor order.
                    logEntry.put("id", cursor.getString(cursor.getColumnIndex("animationId")));
                    logEntry.put("created", cursor.getString(cursor.getColumnIndex("created")));
                    logEntry.put("action", cursor.getString(cursor.getColumnIndex("action")));

                    logsList.add(logEntry);

                } while (cursor.moveToNext());

                logs.put("animationsLogs", logsList);

                // The cursor is closed on both paths, but the database is not; the caller opened
                // it and closes it.
                cursor.close();

                return logs;
            } else {
                cursor.close();
            }
        }

        // The caller passes this null straight to sendLogs.
        return null;
    }

    /**
     * Declares nothing, so binding only yields an empty Binder.
     */
    public class LocalBinder extends Binder {

    }

    /**
     * Called from onStartCommand when location permission is granted and from the Bluetooth
     * receiver on STATE_ON. It passes this service both as the bridge command listener and as the
     * beacon consumer.
     */
    private void startBeaconScanning () {
        if (!backgroundDisabled) {
            BeaconScanner.getInstance().init(getApplicationContext(), beaconManager, this, this);
        }
    }

    private void buildCampaignNotification(final Intent intent, final Campaign campaign) {

        // The extra is set before any branch, so every notification built here carries it, whether
        // or not there is a campaign or image.
        intent.putExtra("anim_by_push", true);

        if (campaign != null) {

            final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);

            // A POI name is written only when it is non-empty; otherwise the layout keeps its own
            // text for that view.
            if (campaign.getPoi() != null && !campaign.getPoi().getName().isEmpty()) {
                remoteViews.setTextViewText(R.id.poi_name, campaign.getPoi().getName());
            }

            if (campaign.getTitle() != null && !campaign.getTitle().isEmpty()) {
                remoteViews.setTextViewText(R.id.content, SystemUtils.toPlainText(campaign.getTitle()));
            }

            // The logo always uses the configured notification icon, independent of the campaign.
            remoteViews.setImageViewResource(R.id.logo, PelriviaConfig.getNotificationIcon(this));

            // With an image, the notification is posted only from a Glide callback, so it appears
            // after the download finishes. Without one, a plain notification is posted at once and
            // the RemoteViews built above are dropped.
            if (campaign.getImage() != null && !campaign.getImage().isEmpty()) {
                Glide
                        .with(this)
                        .load(ApiEndpoints.BASE_URL + campaign.getImage())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                remoteViews.setImageViewBitmap(R.id.image, resource);
                                // The same bitmap fills the expanded layout's image and serves as
                                // the large icon in postNotification.
                                postNotification(SystemUtils.toPlainText(campaign.getTitle()), intent, remoteViews, resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // A failed download still yields a notification, but a plain one
                                // without the expanded layout or the downloaded image.
                                postNotification(SystemUtils.toPlainText(campaign.getTitle()), intent, null, null);
                                super.onLoadFailed(e, errorDrawable);
                            }
                        });
            } else {
                postNotification(SystemUtils.toPlainText(campaign.getTitle()), intent, null, null);
            }

        } else {
            // With no single campaign, for example when several arrived at once, the text comes
            // from the configured notification content string.
            postNotification(SystemUtils.toPlainText(getString(PelriviaConfig.getNotificationContent(this))), intent, null, null);
        }
    }

    private void postNotification(String text, Intent intent, RemoteViews remoteViews, Bitmap bitmap) {
        // The builder sets icon, priority and texts; the remaining options are set afterwards
        // through the Notification object's public fields.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(PelriviaConfig.getNotificationIcon(this))
                .setLargeIcon(bitmap == null ? BitmapFactory.decodeResource(this.getResources(), PelriviaConfig.getNotificationIcon(this)) : bitmap)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .build();

        if (remoteViews != null) {
            notification.bigContentView = remoteViews;
        }

        notification.contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The vibration pattern waits 500 ms and then vibrates for 500 ms.
        notification.vibrate = new long[]{500, 500};
        notification.ledARGB = ContextCompat.getColor(this, PelriviaConfig.getNotificationLightColor(this));
        // A plain assignment replaces whatever flags the builder set; the auto-cancel flag is then
        // added, so a tap dismisses the notification.
        notification.flags = Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The LED blinks in the configured colour, on for 1000 ms and off for 2500 ms.
        notification.ledOnMS = 1000;
        notification.ledOffMS = 2500;

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notificationId, notification);

        notificationId++;
    }

    /**
     * Restarts location tracking whenever a connectivity change reports a network that is
     * connected or connecting; loss of connectivity is ignored.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        private final String action = "android.net.conn.CONNECTIVITY_CHANGE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the same action string as the IntentFilter registered in onCreate.
            if (intent.getAction().equalsIgnoreCase(action)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo ni = manager.getActiveNetworkInfo();

                boolean isConnected = ni != null && ni.isConnectedOrConnecting();

                if (isConnected) {
                    startLocationTracking();
                }
            }
        }
    }

    /**
     * Static, so it can be called with just an Application. It sends one AnimationLog per call
     * that covers every campaign passed in: campaigns with ids 4 and 9 give one log with ids [4,
     * 9] and the given action. With an empty list, setAnimationsIds is never called.
     */
    static void logCampaignAction(Application application, List<Campaign> campaigns, String action) {

        AnimationLog animationLog = new AnimationLog();
        animationLog.setUserAction(action);

        Calendar calendar = Calendar.getInstance();
        // Formats with the device's default locale and time zone, to second precision.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String created = simpleDateFormat.format(calendar.getTime());

        animationLog.setCreated(created);

        List<Integer> animationsIds = new ArrayList<>();

        for (Campaign item : campaigns) {
            animationsIds.add(item.getId());
            animationLog.setAnimationsIds(animationsIds);
        }

        AnimationLogApi.getInstance(application).sendAnimationLog(animationLog);
    }

    private void startLocationTracking() {
        // Passes this service as both listeners; called on every start command that has location
        // permission and on every connected network change.
        LocationTracker.getInstance().start(getApplication(), this, this);
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Devices without a Bluetooth adapter count as disabled.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    // Payload parts are separated by "--"
    private String [] splitPayload (String payload) {
        // The regex splits on the literal "--": "a--b--c" gives three parts. String.split drops
        // trailing empty strings, so "a--b--" gives two, which callers reject by requiring exactly
        // three.
        return payload.split("\\-\\-");
    }

    /**
     * Only the transition to STATE_ON starts scanning; turning Bluetooth off stops nothing here.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra defaults to ERROR and matches no case.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        startBeaconScanning();
                        break;
                }
            }
        }
    };

    // Posts the ready event once, after location, beacon binding and bluetooth checks have all completed
    private void notifyReadyIfComplete () {

        // The flags may become true in any order; whichever callback sets the last one causes the
        // post.
        if (serviceReady && beaconBound && scanRequested && !readyEventPosted) {
            EventBus.getDefault().post(ReadyEvents.create());

            readyEventPosted = true;
        }
    }

    @Override
    public void onIdentifier(String identifier) {
        String[] array = splitPayload(identifier);

        // Identifiers that do not split into exactly three parts are dropped without a log.
        if (array.length == 3) {
            BeaconLogApi.getInstance(getApplication()).sendCreateLog(array);
        }
    }

    @Override
    public void onAnimationRequest(String uuid, String major, String minor, String namespace, String instance) {
        // The requester gets this service as its listener and is chosen by the presence of a
        // namespace.
        TransmitterRequester transmitterRequester = TransmitterRequester.getInstance(getApplication(), this);

        // An Eddystone namespace takes precedence; otherwise the transmitter is looked up by uuid, major
        // and minor.
        if (namespace != null) {
            transmitterRequester.fetchTransmitter(namespace, instance);
        } else {
            transmitterRequester.fetchTransmitterByPath(uuid, major, minor);
        }
    }

    @Override
    public void onAnimationsLoaded(ArrayList<Campaign> animations) {

        // The list must hold at least one campaign, because get(0) is read before any size check.
        Intent intent = new Intent(this, PelriviaAnimationActivity.class);
        // NEW_TASK is needed to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("anims", animations);
        intent.putExtra("campaign_received_extra", true);

        Campaign campaign = animations.get(0);

        // A single campaign with the "simple-notification" template also gets is_background when
        // shown in the background. Several campaigns produce the generic notification text; a
        // single campaign of another template gets its own notification. In the foreground, both
        // branches only start the activity and log nothing.
        if (animations.size() == 1 && campaign.getTemplateType() != null && campaign.getTemplateType().equals("simple-notification")) {

            if (SdkContext.getInstance().isForeground()) {
                startActivity(intent);

            } else {
                intent.putExtra("is_background", true);
                buildCampaignNotification(intent, campaign);
                // "anim_received" is logged only on the background paths, once for the whole list.
                logCampaignAction(getApplication(), animations, "anim_received");
            }
        } else {

            if (SdkContext.getInstance().isForeground()) {
                startActivity(intent);

            } else {

                buildCampaignNotification(intent, animations.size() > 1 ? null : campaign);
                logCampaignAction(getApplication(), animations, "anim_received");
            }
        }
    }

    @Override
    public void onLoadResult(boolean hasResult) {
        // Marks the service ready whatever hasResult reports.
        serviceReady = true;
        notifyReadyIfComplete();
    }

    @Override
    public void onExitIdentifier(String identifier) {
        // Mirrors onIdentifier but sends a delete log for the three-part identifier.
        String[] array = splitPayload(identifier);

        if (array.length == 3) {
            BeaconLogApi.getInstance(getApplication()).sendDeleteLog(array);
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        if (!backgroundDisabled) {
            BeaconScanner.getInstance().startMonitoring();
            BeaconScanner.getInstance().startRanging();

            // beaconBound is set only here and in onStartCommand, so with background work disabled
            // it depends on the manager already being bound when a start command arrives.
            beaconBound = true;

            notifyReadyIfComplete();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        backgroundDisabled = SystemUtils.isInfinix();

        // Both receivers stay registered for the service's whole lifetime and are unregistered in
        // onDestroy.
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        beaconManager = BeaconManager.getInstanceForApplication(this);

        // Registration makes the @Subscribe methods receive events. With the plain annotation,
        // EventBus delivers each event on the thread that posts it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The beacon manager is unbound first, then receivers, EventBus and location tracking are
        // released, before the superclass call.
        beaconManager.unbind(this);

        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(connectivityReceiver);
        EventBus.getDefault().unregister(this);

        LocationTracker.getInstance().stop();

        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(BluetoothStateEvent event) {
        // Any BluetoothStateEvent completes the Bluetooth step, whatever state it carries.
        scanRequested = true;
        notifyReadyIfComplete();
    }

    @Subscribe
    public void onEventMainThread(AnimationData animationData) {

        // Favorites are replaced on every event; a null event or null data clears them to an empty
        // list.
        ArrayList<Campaign> campaigns = new ArrayList<>();

        if (animationData != null && animationData.getData() != null) {
            campaigns.addAll(animationData.getData().getCampaigns());
        }

        PelriviaConfig.setFavorites(campaigns);
    }

    @Subscribe
    public void onEventMainThread (AddedLog addedLog) {
        AnimationDbHelper animationDbHelper = new AnimationDbHelper(this);

        SQLiteDatabase db = animationDbHelper.getWritableDatabase();
        // Every row of Logs is deleted, then logsLoaded is cleared, so the next partner response
        // reads the table again.
        db.delete("Logs", null, null);

        db.close();
        animationDbHelper.close();

        logsLoaded = false;
    }

    @Subscribe
    public void onEventMainThread (BasePartner basePartner) {

        // The handler runs only when animations are enabled in preferences and the response came
        // from a GPS or beacon request.
        if (!Preferences.isDisableAnim(this) && basePartner.isCalledFromGpsOrBeacon()) {
            AnimationDbHelper animationDbHelper = new AnimationDbHelper(this);

            SQLiteDatabase db = animationDbHelper.getReadableDatabase();
            // Pending logs go out first; sendLogs receives null when there are none or a batch is
            // still waiting for its AddedLog.
            AnimationLogApi.getInstance(getApplication()).sendLogs(loadAnimationLogs(db));

            db = animationDbHelper.getWritableDatabase();
            // The Animations table is emptied before refilling, so it holds only transmitters from
            // this response.
            db.delete("Animations", null, null);

            List<Campaign> campaignsList = new ArrayList<>();

            List<Partner> partners = basePartner.getData().getPartners();

            if (partners != null && !partners.isEmpty()) {
                for (Partner item : partners) {

                    List<Poi> pois = item.getPois();

                    if (pois != null && !pois.isEmpty()) {
                        for (Poi poi : pois) {

                            List<Transmitter> transmitters = poi.getTransmitters();

                            if (transmitters != null && !transmitters.isEmpty()) {
                                for (Transmitter transmitter : transmitters) {

                                    // A transmitter is stored only if it has campaigns, its POI
                                    // has backgroundFetch equal to 1, and no log exists yet for
                                    // its first campaign.
                                    if (transmitter.getCampaigns() != null && !transmitter.getCampaigns().isEmpty() && poi.getBackgroundFetch() == 1) {

                                        db = animationDbHelper.getReadableDatabase();

                                        // Only the first campaign of the transmitter is checked
                                        // against the log.
                                        if (!animationDbHelper.hasLog(transmitter.getCampaigns().get(0).getId(), db)) {
                                            db = animationDbHelper.getWritableDatabase();
                                            animationDbHelper.saveTransmitter(transmitter, db);
                                        }
                                    }

                                    // Beacon transmitters register their uuid as a region whether
                                    // or not they have campaigns.
                                    if (transmitter.getType().equals("beacon")) {

                                        if (!backgroundDisabled) {
                                            BeaconScanner.getInstance().addRegion(transmitter.getUuid());
                                        }
                                    }
                                }
                            }

                            if (poi.getCampaigns() != null) {

                                List<Campaign> campaignsInPoi = poi.getCampaigns();

                                for (Campaign campaign : campaignsInPoi) {
                                    // Each campaign is tagged with its POI so the notification can
                                    // show the POI name.
                                    campaign.setPoi(poi);
                                }

                                campaignsList.addAll(campaignsInPoi);
                            }

                            // Because this sits inside the POI loop, a partner with exactly one
                            // POI passes that POI's distance to onSpeedChanged once.
                            if (pois.size() == 1) {
                                LocationTracker.getInstance().onSpeedChanged(pois.get(0).getDistance());
                            }
                        }
                    }
                }
            }

            // Monitoring and ranging restart after the loop so they include the regions just
            // added.
            if (!backgroundDisabled) {
                BeaconScanner.getInstance().startMonitoring();
                BeaconScanner.getInstance().startRanging();
            }

            if (campaignsList.size() > 0) {
                // Campaigns from all POIs are delivered together; the cast holds because
                // campaignsList was created as an ArrayList.
                onAnimationsLoaded((ArrayList<Campaign>) campaignsList);
            }

            // db holds the last handle obtained above; it and the helper are closed once at the
            // end.
            db.close();
            animationDbHelper.close();
        }
    }

    @Subscribe
    public void onEventMainThread (BaseQrCode baseQrCode) {

        // Any exception from missing fields in the response is caught and printed, so a malformed
        // response shows nothing.
        try {

            if (!Preferences.isDisableAnim(this)) {
                if (baseQrCode.getData().getTransmitters().size() > 0) {
                    // Only the first transmitter is used; its first campaign is tagged with the
                    // transmitter's first POI before all its campaigns are shown.
                    ArrayList<Campaign> campaigns = (ArrayList<Campaign>) baseQrCode.getData().getTransmitters().get(0).getCampaigns();
                    campaigns.get(0).setPoi(baseQrCode.getData().getTransmitters().get(0).getPoi().get(0));
                    onAnimationsLoaded(campaigns);
                } else {
                    // An empty transmitter list is reported through the QR listener, when one is
                    // set.
                    if (PelriviaConfig.getOnResponseFromQrScanListener() != null) {
                        PelriviaConfig.getOnResponseFromQrScanListener().onNoCampaignOnQrCodeResponse();
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventMainThread (BaseTransmitter baseTransmitter) {

        ArrayList<Campaign> campaigns;

        try {

            if (!Preferences.isDisableAnim(this)) {
                if (baseTransmitter.getData().getTransmitters().size() > 0) {
                    // Only the first transmitter is used, as in the QR handler.
                    campaigns = (ArrayList<Campaign>) baseTransmitter.getData().getTransmitters().get(0).getCampaigns();
                    campaigns.get(0).setPoi(baseTransmitter.getData().getTransmitters().get(0).getPoi().get(0));

                    // NFC transmitters never show their campaigns here; others show them only when
                    // no log exists for the first campaign, so a logged campaign is not shown
                    // again.
                    if (campaigns.size() > 0 && !baseTransmitter.getData().getTransmitters().get(0).getType().equalsIgnoreCase("nfc")) {
                        AnimationDbHelper animationDbHelper = new AnimationDbHelper(PelriviaService.this);
                        SQLiteDatabase db = animationDbHelper.getReadableDatabase();
                        if (!animationDbHelper.hasLog(baseTransmitter.getData().getTransmitters().get(0).getCampaigns().get(0).getId(), db)) {
                            onAnimationsLoaded(campaigns);
                        }
                        db.close();
                        animationDbHelper.close();
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventMainThread (EmptyHolder emptyHolder) {
        // The event carries nothing; it only forwards a location change to the configured
        // listener.
        if (PelriviaConfig.getOnLocationChangeListener() != null) {
            PelriviaConfig.getOnLocationChangeListener().onLocationChange();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts the service with a null intent; that path only switches the beacon
        // manager to background mode and leaves the readiness flags untouched.
        if (intent != null) {
            if (LocationTracker.getInstance().isConnected()) {
                serviceReady = true;
            }

            if (beaconManager.isBound(PelriviaService.this)) {
                beaconBound = true;
            }

            // When the "ble" extra asks for Bluetooth and it is off, either the prompt activity
            // opens and scanRequested stays false until a BluetoothStateEvent arrives, or, when
            // the preference says not to ask, the step counts as done.
            if (!isBluetoothEnabled() && intent.getBooleanExtra("ble", false)) {
                if (Preferences.getAskBle(this)) {
                    Intent bleIntent = new Intent(this, BluetoothActivity.class);
                    bleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(bleIntent);
                } else {
                    scanRequested = true;
                }
            } else {
                scanRequested = true;
            }

            notifyReadyIfComplete();

        } else {
            beaconManager.setBackgroundMode(true);
        }

        // Location tracking and beacon scanning start on every start command, null intent
        // included, but only when fine location permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationTracking();
            startBeaconScanning();
        }

        return START_STICKY;
    }
}
