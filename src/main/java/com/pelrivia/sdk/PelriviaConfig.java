/*
 * Central SDK setup point with two kinds of state: static members, which persist values through
 * Preferences or hold listeners and flags for the life of the process, and a lazily created
 * singleton whose instance fields carry UI styling such as dialog and campaign-screen colours,
 * font and favourite icons. startSweepinConnect chooses between SettingsActivity,
 * PermissionDialogActivity and starting PelriviaService directly. QR text and NFC intents become a
 * QrCodeRequester call or a PelriviaAnimationActivity launch, and user data becomes a
 * RegisterUserRequester call. Other SDK classes, such as PermissionDialogActivity, read the
 * registered listeners through the static getters.
 */
package com.pelrivia.sdk;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.pelrivia.sdk.bridge.OnAccessLocationListener;
import com.pelrivia.sdk.bridge.OnCampaignURLClickListener;
import com.pelrivia.sdk.bridge.OnCatchIdentifierListener;
import com.pelrivia.sdk.bridge.OnCustomMenuCampaignListener;
import com.pelrivia.sdk.bridge.OnHandleSimpleAnimationListener;
import com.pelrivia.sdk.bridge.OnItemWebViewClickListener;
import com.pelrivia.sdk.bridge.OnLocationChangeListener;
import com.pelrivia.sdk.bridge.OnManageMenuAnimationListener;
import com.pelrivia.sdk.bridge.OnResponseFromQrScanListener;
import com.pelrivia.sdk.bridge.OnScannedBeaconsListener;
import com.pelrivia.sdk.json.model.transmitter.Campaign;
import com.pelrivia.sdk.network2.QrCodeRequester;
import com.pelrivia.sdk.network2.RegisterUserRequester;
import com.pelrivia.sdk.util.Preferences;
import com.pelrivia.sdk.util.SdkContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Styling read through getInstance() lives on that one object; the constructor is not private, so
 * values set on a separately built instance are not seen by code that calls getInstance().
 */
public class PelriviaConfig {


    /**
     * Each static slot holds at most one listener for the whole process; a set call replaces the
     * previous one, and getters return null until one is set.
     */
    private static OnCampaignURLClickListener onCampaignURLClickListener;
    private static OnResponseFromQrScanListener onResponseFromQrScanListener;
    private static OnAccessLocationListener onAccessLocationListener;
    private static OnItemWebViewClickListener onItemWebViewClickListener;
    private static OnCustomMenuCampaignListener onCustomMenuCampaignListener;
    private static OnHandleSimpleAnimationListener onHandleSimpleAnimationListener;
    private static OnManageMenuAnimationListener onManageMenuAnimationListener;
    private static OnCatchIdentifierListener onCatchIdentifierListener;



    private static OnScannedBeaconsListener onScannedBeaconsListener;
    private static OnLocationChangeListener onLocationChangeListener;
    private int titleCampaigns = R.string.multiple_anim_title;


    /**
     * Defaults are colour resource IDs, not packed colour values.
     */
    private int colorTitleCampaigns = android.R.color.white;
    private int colorToolbarCampaigns = android.R.color.black;
    private int colorTitleDialog = android.R.color.white;
    private int colorDialog = R.color.orange;
    /**
     * Null means no custom typeface; getFontDialog then returns null.
     */
    private Typeface fontDialog = null;

    private int addFavoritesResource = R.drawable.ic_favorite_full;
    private int delFavoritesResource = R.drawable.ic_favorite_empty;
    /**
     * Static and shared by every instance; setFavorites keeps the caller's list reference as
     * given.
     */
    private static List<Campaign> favorites;

    private boolean isFavDisable = false;


    private static PelriviaConfig ourInstance = null;

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static PelriviaConfig getInstance() {
        if(ourInstance == null) {
            ourInstance = new PelriviaConfig();
        }
        return ourInstance;
    }

    public static OnCatchIdentifierListener getOnCatchIdentifierListener() {
        return onCatchIdentifierListener;
    }

    // Entry / Exit log property
    private static boolean isEntryExitLogEnabled = false;

    // Disable Campaigns
    public static void disableAllCampaigns(Context context, boolean disableAllValue){
        // Saved through Preferences, unlike the static entry/exit flag, which is a plain field and
        // starts as false in each new process.
        Preferences.setDisableAnim(context, disableAllValue);
    }

    /**
     * Set and get main activity, i.e running app activity
     */

    public static void setMainActivity(Context context, Class mainActivity){
        // Only the canonical name string is stored; an anonymous or local class has none, so
        // getCanonicalName() returns null and that null is what reaches Preferences.
        Preferences.setMainActivity(context, mainActivity.getCanonicalName());
    }

    public static String getMainActivity(Context context){
        return Preferences.getMainActivity(context);
    }

    /**
     * Notifications
     */

    public static void setNotificationStyle(Context context, int notificationIcon, int notificationColorContent, int notificationLights){
        // The three values are stored separately and read back one by one by the three getters
        // below.
        Preferences.setNotificationIcon(context, notificationIcon);
        Preferences.setNotificationContent(context, notificationColorContent);
        Preferences.setNotificationLight(context, notificationLights);
    }

    public static int getNotificationIcon(Context context){
        return Preferences.getNotificationIcon(context);
    }

    public static int getNotificationContent(Context context){
        return Preferences.getNotificationContent(context);
    }

    public static int getNotificationLightColor(Context context){
        return Preferences.getNotificationLight(context);
    }


    /**
     * Qr scanner related
     */

    public static void registerUser(String PLId, Map<String, String> userData){
        // Builds the request body as two entries, e.g. registerUser("u1", {"k":"v"}) gives
        // {"identifier":"u1","parameters":{"k":"v"}}. Any exception from building or sending is
        // printed and swallowed, so the caller gets no failure signal.
        try {
            Map<String, Object> mapUserData = new HashMap<>();
            mapUserData.put("identifier", PLId);
            mapUserData.put("parameters", userData);
            RegisterUserRequester requester = new RegisterUserRequester();
            requester.registerUser(mapUserData);

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void startQrCodeReader (Context ctx){
        Intent intent = new Intent(ctx, ScannerQrActivity.class);
        // Unlike startSweepinConnect, no FLAG_ACTIVITY_NEW_TASK is added, so ctx should be an
        // Activity context.
        ctx.startActivity(intent);

    }

    /**
     *
     * ENTRY / EXIT
     */


    public static void enableEntryExitLog(boolean enableEntryExitLog){
        // Kept only in memory; nothing here saves it, so it has to be set again after the process
        // restarts.
        isEntryExitLogEnabled = enableEntryExitLog;
    }


    public static boolean isEntryExitLogEnabled(){
        return isEntryExitLogEnabled;
    }



    /**
     *
     * NFC
     */

    /**
     * Read NFC data
     */
    public static void readNfc(Context context, Intent intent){

        // Intents with any other action, or none, are ignored. Only the action and data URI are
        // copied to the new intent, so PelriviaAnimationActivity sees the same URI but none of the
        // original extras.
        if (intent.getAction() != null && intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
            Intent animationIntent = new Intent(context, PelriviaAnimationActivity.class);
            animationIntent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            animationIntent.setData(intent.getData());
            context.startActivity(animationIntent);
        }


    }

    /**
     * Read QR code data
     */
    public static void readQrCode (String value){

        // An opaque URI such as "mailto:x" is ignored, because getQueryParameter throws for it.
        if (value != null && !value.isEmpty()){
            Uri dataUri = Uri.parse(value);
            QrCodeRequester qrCodeRequester = new QrCodeRequester();
            // All three query parameters must be present and non-empty; e.g. a query of
            // uuid=U&maj=1&min=2 leads to fetchQrCode("U", "1", "2"), while a missing or empty min
            // leads to no request.
            if (dataUri.isHierarchical() && dataUri.getQueryParameter("uuid") != null && !dataUri.getQueryParameter("uuid").isEmpty() && dataUri.getQueryParameter("maj") != null && !dataUri.getQueryParameter("maj").isEmpty() && dataUri.getQueryParameter("min") != null && !dataUri.getQueryParameter("min").isEmpty()){
                qrCodeRequester.fetchQrCode(dataUri.getQueryParameter("uuid"), dataUri.getQueryParameter("maj"), dataUri.getQueryParameter("min"));
            }
        }

    }

    /**
     * Listeners
     */

    public static OnResponseFromQrScanListener getOnResponseFromQrScanListener() {
        return onResponseFromQrScanListener;
    }

    public static OnCampaignURLClickListener getOnCampaignURLClickListener() {
        return onCampaignURLClickListener;
    }


    /**
     * Protected, so only this package and subclasses can read it; PermissionDialogActivity uses it
     * to report the permission answer.
     */
    protected static OnAccessLocationListener getOnAccessLocationListener() {
        return onAccessLocationListener;
    }

    public static OnScannedBeaconsListener getOnScannedBeaconsListener() {
        return onScannedBeaconsListener;
    }

    public static OnLocationChangeListener getOnLocationChangeListener() {
        return onLocationChangeListener;
    }

    public static OnItemWebViewClickListener getOnItemWebViewClickListener() {
        return onItemWebViewClickListener;
    }

    public static OnCustomMenuCampaignListener getOnCustomMenuCampaignListener() {
        return onCustomMenuCampaignListener;
    }

    public static OnHandleSimpleAnimationListener getOnHandleSimpleAnimationListener() {
        return onHandleSimpleAnimationListener;
    }

    public static OnManageMenuAnimationListener getOnManageMenuAnimationListener() {
        return onManageMenuAnimationListener;
    }


    public static void setOnLocationChangeListener(OnLocationChangeListener listener){
        onLocationChangeListener = listener;

    }

    public static void setOnAccessLocationListener (OnAccessLocationListener listener){
        onAccessLocationListener = listener;
    }


    public static void requestLocationUpdate(){

        // Does nothing until a LocationTracker instance exists.
        if (LocationTracker.getInstance() != null){
            LocationTracker.getInstance().refreshLocation();
        }

    }

    public static void setFavorites(List<Campaign> favorites) {
        PelriviaConfig.favorites = favorites;
    }

    private String currentActivity = "";

    private boolean isUsingCurrentActivity = false;

    public String getCurrentActivity() {
        return currentActivity;
    }

    public boolean isUsingCurrentActivity() {

        return isUsingCurrentActivity;
    }

    public static LatLng getLastKnownLocation(Context context){
        // Built from the coordinates last saved in Preferences, not from a fresh fix, so it can be
        // stale.
        return new LatLng(Preferences.getCurrentLat(context), Preferences.getCurrentLng(context));
    }



    public static void startSweepinConnect(Context context, boolean askBle){

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);




            // The settings screen opens only when both the stored ask flag and askBle are true and
            // at least one of Wi-Fi, Bluetooth or the network location provider is off; a device
            // with no Bluetooth adapter does not count as off. E.g. Wi-Fi on, Bluetooth off,
            // network location on and both flags true opens SettingsActivity.
            if (Preferences.getAskBle(context) && askBle && (!wifiManager.isWifiEnabled() || (bluetoothAdapter!=null && !bluetoothAdapter.isEnabled() ) || !lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER))){

                Intent settingsActivity = new Intent(context, SettingsActivity.class);
                // NEW_TASK lets this launch work from a non-Activity context such as a Service or
                // the Application.
                settingsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsActivity);


            } else {
                // Without fine location the service is not started here; PermissionDialogActivity
                // starts it once the permission is granted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    Intent permissionIntent = new Intent(context, PermissionDialogActivity.class);
                    permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(permissionIntent);

                } else {
                    Intent mainService = new Intent(context, PelriviaService.class);
                    // Read by the service, which asks for Bluetooth itself when it is still off,
                    // e.g. after the settings screen (which goes on with askBle false).
                    mainService.putExtra("ble", true);
                    context.startService(mainService);
                }
            }

    }




    public static void initSweepinConnectSdk(Application application){
        SdkContext.init(application);
    }




    /***
     * Set simple push dialog design
     */
    public void setSimplePushDialogDesign (int colorDialog, int colorTitleDialog, Typeface fontDialog){
        // All three values are replaced together; fontDialog may be passed as null to return to no
        // custom typeface.
        this.colorDialog = colorDialog;
        this.colorTitleDialog = colorTitleDialog;
        this.fontDialog = fontDialog;
    }

    /**
     * Set multiple campaigns screen style
     */
    public void setMultiCampaignsStyle(int titleCampaigns, int colorTitleCampaigns, int colorToolbarCampaigns){
        // titleCampaigns is a string resource ID, as its default R.string.multiple_anim_title
        // shows; the two colours are colour resource IDs.
        this.titleCampaigns = titleCampaigns;
        this.colorTitleCampaigns = colorTitleCampaigns;
        this.colorToolbarCampaigns = colorToolbarCampaigns;
    }

    public void saveCurrentActivity(Class runningActivity){
        // Once set, nothing in this class sets the flag back to false, and currentActivity holds
        // "" until this is first called.
        this.isUsingCurrentActivity = true;
        this.currentActivity = runningActivity.getCanonicalName();
    }

    public void setShareFragment(Context context, Class shareFragment){
        // Writes only to Preferences, so it has the same effect whichever instance it is called
        // on, as does setUserEmail below.
        Preferences.setShareFragment(context, shareFragment.getCanonicalName());
    }

    public void setUserEmail(Context context, String userEmail){
        Preferences.setUserEmail(context, userEmail);
    }

    public int getAddFavoritesResource() {
        return addFavoritesResource;
    }

    public int getDelFavoritesResource() {
        return delFavoritesResource;
    }

    public int getColorTitleCampaigns() {
        return colorTitleCampaigns;
    }

    public int getColorToolbarCampaigns() {
        return colorToolbarCampaigns;
    }

    public int getColorTitleDialog() {
        return colorTitleDialog;
    }

    public Typeface getFontDialog() {
        return fontDialog;
    }

    public int getTitleCampaigns() {
        return titleCampaigns;
    }


    public int getColorDialog() {
        return colorDialog;
    }

    public boolean isFavDisable() {
        return isFavDisable;
    }


    private boolean isDialogBeforeDeepLinkEnabled = true;

    public boolean isDialogBeforeDeepLinkEnabled() {
        return isDialogBeforeDeepLinkEnabled;
    }

    private boolean isUsingColorFilter = true;

    /**
     * Use color filter for internal activities by default is set to true.
     */
    public boolean isUsingColorFilter (){
        return isUsingColorFilter;
    }


}
