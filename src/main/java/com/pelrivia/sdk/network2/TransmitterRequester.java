package com.pelrivia.sdk.network2;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrivia.sdk.bridge.OnAnimationsLoadedListener;
import com.pelrivia.sdk.database.AnimationDbHelper;
import com.pelrivia.sdk.network.GsonRequest2;
import com.pelrivia.sdk.network.RequestParams;
import com.pelrivia.sdk.json.model.transmitter.BaseTransmitter;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.SdkContext;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that sends transmitter requests through Volley and handles their callbacks
 */
public final class TransmitterRequester implements Response.ErrorListener, Response.Listener {

    private static final String logTag = LogHelper.tagFor(TransmitterRequester.class);
    private static TransmitterRequester instance;
    private static OnAnimationsLoadedListener offlineHandler;
    private Application appContext;
    private String beaconUuid;
    private String beaconMajor;
    private String beaconMinor;
    private String beaconNamespace;
    private String beaconInstance;

    // Private constructor
    private TransmitterRequester() {
    }

    private TransmitterRequester(Application appContext) {
        this.appContext = appContext;
    }

    public static TransmitterRequester getInstance(Application appContext, OnAnimationsLoadedListener offlineHandler) {
        if (instance == null) {
            instance = new TransmitterRequester(appContext);
            TransmitterRequester.offlineHandler = offlineHandler;
        }
        return instance;
    }

    /**
     * Called if the request is successful. Stores the URL from {@link BaseTransmitter#getServerUrl} and posts the received transmitter to EventBus
     *
     * @param transmitter the server response
     */
    public void onTransmitterReceived(BaseTransmitter transmitter) {
        if (transmitter != null) {
            // Change the base url according to the first response
            ApiEndpoints.BASE_URL = transmitter.getServerUrl();
            EventBus.getDefault().post(transmitter);
        }
    }

    /**
     * Request to the serveur for a transmitter with two codes
     * @param mainCode and secondCode
     */
    public void fetchTransmitter(final String mainCode, final String secondCode) {
        this.beaconNamespace = mainCode;
        this.beaconInstance = secondCode;
        String url = ApiEndpoints.getInstance().getTransmitterUrl() + "/" + mainCode + "/" + secondCode;
        LogHelper.logDebug(logTag, "GET : " + url);
        Class resultsClass = BaseTransmitter.class;
        String oauthParamsOrderedString = "GET" + "&" + url;
        Map<String, String> oauthParams = RequestParams.getInstance().getParams(appContext.getApplicationContext(), oauthParamsOrderedString);
        GsonRequest2 gsonRequest;
        gsonRequest = new GsonRequest2(Request.Method.GET, url, resultsClass, oauthParams, this, this);

        SdkContext.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Request to the serveur for a transmitter with three ordered codes.
     * @param mainCode
     * @param secondCode
     * @param thirdCode
     */

    public void fetchTransmitterByPath(final String mainCode, final String secondCode, final String thirdCode) {
        this.beaconUuid = mainCode;
        this.beaconMajor = secondCode;
        this.beaconMinor = thirdCode;
        // Cleared: a namespace kept from an Eddystone request wins over these in the offline lookup.
        this.beaconNamespace = null;
        this.beaconInstance = null;
        String url = ApiEndpoints.getInstance().getTransmitterUrl() + "/" + mainCode + "/" + secondCode + "/" + thirdCode;
        LogHelper.logDebug(logTag, "GET : " + url);
        Class resultsClass = BaseTransmitter.class;
        String oauthParamsOrderedString = "GET" + "&" + url;
        Map<String, String> oauthParams = RequestParams.getInstance().getParams(appContext.getApplicationContext(),
                oauthParamsOrderedString);
        GsonRequest2 gsonRequest;
        gsonRequest = new GsonRequest2(Request.Method.GET, url, resultsClass, oauthParams, this, this);

        SdkContext.getInstance().getRequestQueue().add(gsonRequest);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Call the offline method if possible
        if (offlineHandler != null) {
            AnimationDbHelper dbHelper = new AnimationDbHelper(appContext.getApplicationContext());
            dbHelper.loadAnimations(beaconUuid, beaconMinor, beaconMajor, beaconNamespace, beaconInstance, offlineHandler);
            dbHelper.close();

        }
    }

    @Override
    public void onResponse(Object response) {
        onTransmitterReceived((BaseTransmitter) response);
    }
}
