/*
 * Posts animation logs to the logs URL, either a single AnimationLog serialized by Gson or a
 * prepared batch map, each signed over "POST&" and the URL. Each request's listener hands a value
 * to the shared handlers through two fields: awaitingAddedLog tells handleResponse whether to post
 * AddedLog, and animationLog tells saveLocally what to store. The Application given to the first
 * getInstance call is kept, and later arguments are ignored.
 */
package com.pelrivia.sdk.network2;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrivia.sdk.database.AnimationDbHelper;
import com.pelrivia.sdk.json.ApiResponse;
import com.pelrivia.sdk.json.model.log.AddedLog;
import com.pelrivia.sdk.json.model.log.AnimationLog;
import com.pelrivia.sdk.network.GsonRequest2;
import com.pelrivia.sdk.network.RequestParams;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.SdkContext;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that sends animation logs. When a single log fails it saves that log to the local
 * database; a failed batch saves nothing, its rows are still there.
 */
public final class AnimationLogApi implements Response.ErrorListener, Response.Listener {
    private static final String TAG = LogHelper.tagFor(AnimationLogApi.class);

    private static AnimationLogApi instance;
    private Application application;
    /**
     * Set by each request's error listener just before the error is handled: the failed single
     * log, or null for a batch.
     */
    private AnimationLog animationLog;
    /**
     * True after a batch reply and false after a single-log reply, as set by the listeners.
     */
    private boolean awaitingAddedLog;

    private AnimationLogApi() {

    }

    private AnimationLogApi(Application app) {
        this.application = app;
    }

    public static AnimationLogApi getInstance(Application app) {
        if (instance == null) {
            instance = new AnimationLogApi(app);
        }
        return instance;
    }

    /**
     * Stores only the first id, with the log's user action, so a failed log with ids [5, 9] saves
     * one row, for 5. With a null animationLog, as after a failed batch, it does nothing.
     */
    private void saveLocally() {
        if(animationLog != null && animationLog.getAnimationsIds() != null) {
            AnimationDbHelper animationDbHelper = new AnimationDbHelper(application.getApplicationContext());
            animationDbHelper.insertLog(animationLog.getAnimationsIds().get(0), animationLog.getUserAction());
            animationDbHelper.close();
        }
    }

    public void handleResponse(ApiResponse response) {
        // Each request's listener sets the flag just before this runs. AddedLog follows only the
        // replies to batches from sendLogs.
        if (awaitingAddedLog) {
            EventBus.getDefault().post(new AddedLog());
        }
    }

    public void sendAnimationLog(AnimationLog animLog) {
        // Null logs and logs with a null or empty id list are dropped without a request, which
        // also keeps get(0) in saveLocally in range.
        if (animLog != null && animLog.getAnimationsIds() != null && animLog.getAnimationsIds().size() > 0) {
            String url = ApiEndpoints.getInstance().getLogsUrl();
            LogHelper.logDebug(TAG, "POST : " + url);
            Map<String, String> header = RequestParams.getInstance().getParams(application, "POST&" + url);
            LogHelper.logDebug(TAG, "userAction : " + animLog.getUserAction());
            Class<ApiResponse> classType = ApiResponse.class;
            // The error listener records this log before the handler runs, so saveLocally stores
            // the log that failed rather than an earlier one.
            GsonRequest2<ApiResponse> animationLogRequest = new GsonRequest2<>(Request.Method.POST, url, animLog, classType, header,
                    r -> { awaitingAddedLog = false; onResponse(r); }, e -> { animationLog = animLog; onErrorResponse(e); });
            SdkContext.getInstance().getRequestQueue().add(animationLogRequest);
        }
    }

    public void sendLogs(Map<String, ArrayList<Map<String, String>>> logs) {
        if(logs != null) {
            // A null map sends nothing.
            String url = ApiEndpoints.getInstance().getLogsUrl();
            LogHelper.logDebug(TAG, "POST : " + url);
            Map<String, String> header = RequestParams.getInstance().getParams(application, "POST&" + url);
            Class<ApiResponse> classType = ApiResponse.class;
            // The map is sent as the JSON body, so its keys and list items appear exactly as
            // given.
            GsonRequest2<ApiResponse> animationLogRequest = new GsonRequest2<>(Request.Method.POST, url, logs, classType, header,
                    r -> { awaitingAddedLog = true; onResponse(r); }, e -> { animationLog = null; onErrorResponse(e); });
            SdkContext.getInstance().getRequestQueue().add(animationLogRequest);
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Runs for every failure, whatever the status code, including failures with no response at
        // all.
        saveLocally();
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((ApiResponse) response);
    }
}
