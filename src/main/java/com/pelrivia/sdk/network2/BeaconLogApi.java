/*
 * Reports beacon entries and exits. Each call turns a parsed beacon id into a one-entry "logs"
 * body holding uuid, major, minor and a local timestamp, and POSTs it to the entry or exit URL
 * with params signed over "POST&" and that URL. Successful replies produce no event; a 400 reply
 * with a body is parsed into ErrorData and posted on the EventBus. The Application given to the
 * first getInstance call is kept for all later requests.
 */
package com.pelrivia.sdk.network2;

import android.app.Application;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelrivia.sdk.json.ApiResponse;
import com.pelrivia.sdk.json.model.error.ErrorData;
import com.pelrivia.sdk.network.GsonRequest2;
import com.pelrivia.sdk.network.RequestParams;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.SdkContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BeaconLogApi implements Response.ErrorListener, Response.Listener {
    private static final String TAG = LogHelper.tagFor(BeaconLogApi.class);

    private static BeaconLogApi instance;
    private Application application;
    /**
     * These two flags record which kind of send ran last. Each send sets one to true and the other
     * to false before queueing.
     */
    private boolean isCreating = false;
    private boolean isDeleting = false;

    private BeaconLogApi() {

    }

    private BeaconLogApi(Application app) {
        this.application = app;
    }

    public static BeaconLogApi getInstance(Application app) {
        if (instance == null) {
            instance = new BeaconLogApi(app);
        }
        return instance;
    }


    /**
     * Needs at least three elements: index 0 is the uuid, 1 the major and 2 the minor, and a
     * shorter array throws ArrayIndexOutOfBoundsException. The result serializes as
     * {"logs":[{"uuid":…,"major":…,"minor":…,"created":…}]}.
     */
    private Map<String, ArrayList<Map<String, String>>> buildLogBody(String[] parsedId) {
        Map<String, ArrayList<Map<String, String>>> body = new HashMap<>();
        ArrayList<Map<String, String>> logs = new ArrayList<>();
        Map<String, String> log = new HashMap<>();

        log.put("uuid", parsedId[0]);
        log.put("major", parsedId[1]);
        log.put("minor", parsedId[2]);

        Calendar c = Calendar.getInstance();
        // Formats with the device's default time zone and locale, and the resulting string carries
        // no offset.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        log.put("created", simpleDate.format(c.getTime()));

        logs.add(log);
        body.put("logs", logs);

        return body;
    }

    public void handleResponse(ApiResponse base) {
        if (isDeleting) {
        }
    }

    public void sendCreateLog(String[] parsedId) {
        this.isCreating = true;
        this.isDeleting = false;

        String url = ApiEndpoints.getInstance().getEntryLogsUrl();
        Map<String, String> params = RequestParams.getInstance().getParams(application, "POST&" + url);
        Map<String, ArrayList<Map<String, String>>> body = buildLogBody(parsedId);
        Class<ApiResponse> classType = ApiResponse.class;
        GsonRequest2<ApiResponse> logRequest = new GsonRequest2<>(Request.Method.POST, url, body, classType, params, this, this);
        SdkContext.getInstance().getRequestQueue().add(logRequest);
    }

    public void sendDeleteLog(String[] parsedId) {
        this.isCreating = false;
        this.isDeleting = true;

        String url = ApiEndpoints.getInstance().getExitLogsUrl();
        Map<String, String> params = RequestParams.getInstance().getParams(application, "POST&" + url);
        Map<String, ArrayList<Map<String, String>>> body = buildLogBody(parsedId);
        Class<ApiResponse> classType = ApiResponse.class;
        // An exit log is also a POST; only the URL differs from sendCreateLog.
        GsonRequest2<ApiResponse> logRequest = new GsonRequest2<>(Request.Method.POST, url, body, classType, params, this, this);
        SdkContext.getInstance().getRequestQueue().add(logRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        // Failures without a response body, such as timeouts, post nothing, and only status 400 is
        // handled.
        if (networkResponse != null && networkResponse.data != null) {
            switch (networkResponse.statusCode) {
                case 400:
                    // The body is decoded with the platform default charset. Gson returns null for
                    // an empty body, so a blank ErrorData is used instead and still carries the
                    // status code: an empty 400 posts an ErrorData with code 400.
                    ErrorData errorResponse = new Gson().fromJson(new String(networkResponse.data), ErrorData.class);
                    if (errorResponse == null) {
                        errorResponse = new ErrorData();
                    }
                    errorResponse.setStatusCode(networkResponse.statusCode);
                    EventBus.getDefault().post(errorResponse);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((ApiResponse) response);
    }
}
