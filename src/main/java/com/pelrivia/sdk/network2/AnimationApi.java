/*
 * Sends fetches to the favourites URL, deletes to its /id path and archives to /id/archive, each
 * signed over the method name, "&" and the URL. A fetch reply also replaces the shared
 * ApiEndpoints.BASE_URL with the server URL that GsonRequest2 copied from the Static-Server-Url
 * header. The type codes are 0 for fetch, 1 for archive and 3 for delete.
 */
package com.pelrivia.sdk.network2;

import android.app.Application;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrivia.sdk.database.AnimationDbHelper;
import com.pelrivia.sdk.json.ApiResponse;
import com.pelrivia.sdk.json.model.animation.AnimationData;
import com.pelrivia.sdk.json.model.animation.DeletedAnimation;
import com.pelrivia.sdk.json.model.animation.ErrorAnimation;
import com.pelrivia.sdk.json.model.animation.SavedAnimation;
import com.pelrivia.sdk.network.GsonRequest2;
import com.pelrivia.sdk.network.RequestParams;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.SdkContext;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that fetches, deletes and archives favourites and reports results on the EventBus.
 * Each request's listeners set requestType (and, for an archive, its id) just before the handlers
 * run, so both handlers act on the request that answered.
 */
public final class AnimationApi implements Response.ErrorListener, Response.Listener {
    private static final String TAG = LogHelper.tagFor(AnimationApi.class);

    private static AnimationApi instance;
    /**
     * Overwritten on every getInstance call, so the last Application passed is the one used for
     * params and for the database.
     */
    private static Application application;
    private static int requestType;
    /**
     * Written only by the archive error listener and read only in the archive branch of
     * onErrorResponse.
     */
    private int animationId;

    private AnimationApi() {

    }

    public static AnimationApi getInstance(Application app) {
        application = app;
        if (instance == null) {
            instance = new AnimationApi();
        }
        return instance;
    }

    public void handleResponse(ApiResponse response) {
        // A successful delete or archive posts only a marker event; a fetch that parsed to null
        // posts nothing.
        if (requestType == 1) { // archive
            EventBus.getDefault().post(new SavedAnimation());
        } else if (requestType == 0 && response != null) { // fetch animations
            ApiEndpoints.BASE_URL = response.getServerUrl();
            // requestType 0 is set only by the fetch listener, whose request parses into
            // AnimationData, so this cast matches.
            AnimationData animData = (AnimationData) response;
            EventBus.getDefault().post(animData);
        } else if (requestType == 3) { // delete
            EventBus.getDefault().post(new DeletedAnimation());
        }
    }

    public void fetchAnimations() {
        String url = ApiEndpoints.getInstance().getFavoritesUrl();
        LogHelper.logDebug(TAG, "GET : " + url);
        Class<AnimationData> classType = AnimationData.class;
        Map<String, String> params = RequestParams.getInstance().getParams(application, "GET&" + url);
        GsonRequest2<AnimationData> animationRequest = new GsonRequest2<>(Request.Method.GET, url, classType, params,
                r -> { requestType = 0; onResponse(r); }, e -> { requestType = 0; onErrorResponse(e); });
        SdkContext.getInstance().getRequestQueue().add(animationRequest);
    }

    public void deleteAnimation(int animId) {
        // For animId 42 the URL is the favourites URL followed by "/42", and the signed string is
        // "DELETE&" plus that URL.
        String url = ApiEndpoints.getInstance().getFavoritesUrl() + "/" + animId;
        LogHelper.logDebug(TAG, "DELETE : " + url);
        Class<ApiResponse> classType = ApiResponse.class;
        Map<String, String> params = RequestParams.getInstance().getParams(application, "DELETE&" + url);
        GsonRequest2<ApiResponse> deleteRequest = new GsonRequest2<>(Request.Method.DELETE, url, classType, params,
                r -> { requestType = 3; onResponse(r); }, e -> { requestType = 3; onErrorResponse(e); });
        SdkContext.getInstance().getRequestQueue().add(deleteRequest);
    }

    public void archiveAnimation(int animId) {
        // For animId 42 this becomes the favourites URL plus "/42/archive"; the request carries no
        // body.
        String url = ApiEndpoints.getInstance().getFavoritesUrl() + "/" + animId + "/archive";
        LogHelper.logDebug(TAG, "POST : " + url);
        Class<ApiResponse> classType = ApiResponse.class;
        Map<String, String> params = RequestParams.getInstance().getParams(application, "POST&" + url);
        GsonRequest2<ApiResponse> archiveRequest = new GsonRequest2<>(Request.Method.POST, url, classType, params,
                r -> { requestType = 1; onResponse(r); }, e -> { requestType = 1; animationId = animId; onErrorResponse(e); });
        SdkContext.getInstance().getRequestQueue().add(archiveRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed archive stores a "saved" log row for the id and still posts SavedAnimation, so
        // subscribers get the same event either way. The status check below runs as well.
        if(requestType == 1) { // archive failed: keep it locally
            AnimationDbHelper animationDbHelper = new AnimationDbHelper(application.getApplicationContext());
            animationDbHelper.insertLog(animationId, "saved");
            animationDbHelper.close();
            EventBus.getDefault().post(new SavedAnimation());
        }

        NetworkResponse networkResponse = error.networkResponse;
        // Failures with no network response, such as timeouts, stop here.
        if (networkResponse != null && networkResponse.data != null) {
            switch (networkResponse.statusCode) {
                // Only a 400 on a fetch posts ErrorAnimation; other codes, and any delete failure,
                // post nothing.
                case 400:
                    if (requestType == 0) { // fetch animations
                        EventBus.getDefault().post(new ErrorAnimation());
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        // Every request here parses into ApiResponse or AnimationData, which handleResponse
        // receives as an ApiResponse.
        handleResponse((ApiResponse) response);
    }

}
