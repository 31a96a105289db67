/*
 * Fetches the partner for a coordinate pair and posts the parsed BasePartner on the EventBus. The
 * fromGpsOrBeacon flag passes through GsonRequest2, which sets it on the parsed reply, so
 * subscribers see the value the caller passed. A non-null reply also overwrites the shared
 * ApiEndpoints.BASE_URL with its server URL, and failures post nothing.
 */
package com.pelrivia.sdk.network2;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrivia.sdk.json.ApiResponse;
import com.pelrivia.sdk.json.model.partner.BasePartner;
import com.pelrivia.sdk.network.GsonRequest2;
import com.pelrivia.sdk.network.RequestParams;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.SdkContext;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public final class PartnerApi extends ApiResponse implements Response.ErrorListener, Response.Listener {
    private static final String TAG = LogHelper.tagFor(PartnerApi.class);

    private static PartnerApi instance;
    private Application application;

    private PartnerApi() {

    }

    private PartnerApi(Application app) {
        this.application = app;
    }

    public static PartnerApi getInstance(Application app) {
        if (instance == null) {
            instance = new PartnerApi(app);
        }
        return instance;
    }

    public void handleResponse(BasePartner basePartnerResponse) {
        // A null reply skips the URL update but is still posted.
        if(basePartnerResponse != null) {
            ApiEndpoints.BASE_URL = basePartnerResponse.getServerUrl();
            LogHelper.logDebug(TAG, "static url : " + basePartnerResponse.getServerUrl());
        }
        EventBus.getDefault().post(basePartnerResponse);
    }

    public void fetchPartner(double latitude, double longitude, boolean fromGpsOrBeacon) {
        // Coordinates are appended in Double's string form, so 48.85 and 2.35 give the partner URL
        // plus "/48.85/2.35".
        String url = ApiEndpoints.getInstance().getPartnerUrl() + "/" + latitude + "/" + longitude;
        LogHelper.logDebug(TAG, "GET : " + url);
        Class<BasePartner> classType = BasePartner.class;
        // The params are built from the application context and signed over "GET&" and the full
        // URL.
        Map<String, String> params = RequestParams.getInstance().getParams(application.getApplicationContext(), "GET&" + url);
        GsonRequest2<BasePartner> partnerRequest = new GsonRequest2<>(Request.Method.GET, url, classType, params, this, this, fromGpsOrBeacon);
        SdkContext.getInstance().getRequestQueue().add(partnerRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(Object response) {
        handleResponse((BasePartner) response);
    }
}
