/*
 * Refreshes one loyalty record with a POST that has no body and posts the parsed BaseLoyalty on
 * the EventBus; any failure posts LoyaltyError instead. Each reply also overwrites the shared
 * ApiEndpoints.BASE_URL with the server URL that GsonRequest2 copied from the Static-Server-Url
 * header. The Application given to the first getInstance call is kept.
 */
package com.pelrivia.sdk.network2;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrivia.sdk.json.model.loyalty.BaseLoyalty;
import com.pelrivia.sdk.json.model.loyalty.LoyaltyError;
import com.pelrivia.sdk.network.GsonRequest2;
import com.pelrivia.sdk.network.RequestParams;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.SdkContext;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoyaltyApi implements Response.ErrorListener, Response.Listener {
    private static final String TAG = LogHelper.tagFor(LoyaltyApi.class);

    private static LoyaltyApi instance;
    private Application application;

    private LoyaltyApi() {

    }

    private LoyaltyApi(Application app) {
        this.application = app;
    }

    public static LoyaltyApi getInstance(Application app) {
        if (instance == null) {
            instance = new LoyaltyApi(app);
        }
        return instance;
    }

    public void handleResponse(BaseLoyalty loyalty) {
        ApiEndpoints.BASE_URL = loyalty.getServerUrl();
        LogHelper.logDebug(TAG, "static url : " + loyalty.getServerUrl());
        EventBus.getDefault().post(loyalty);
    }

    public void refreshLoyalty(int loyaltyId) {
        // For loyaltyId 7 the URL is the loyalty URL plus "/7/refresh", and the params are signed
        // over "POST&" and that full URL.
        String url = ApiEndpoints.getInstance().getLoyaltyUrl() + "/" + loyaltyId + "/refresh";
        LogHelper.logDebug(TAG, "POST : " + url);
        Class<BaseLoyalty> classType = BaseLoyalty.class;
        Map<String, String> params = RequestParams.getInstance().getParams(application, "POST&" + url);
        // This constructor leaves the body null, so getBody returns null.
        GsonRequest2<BaseLoyalty> loyaltyRequest = new GsonRequest2<>(Request.Method.POST, url, classType, params, this, this);
        SdkContext.getInstance().getRequestQueue().add(loyaltyRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Posted for every failure, with no status code or detail attached.
        EventBus.getDefault().post(new LoyaltyError());
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((BaseLoyalty) response);
    }
}
