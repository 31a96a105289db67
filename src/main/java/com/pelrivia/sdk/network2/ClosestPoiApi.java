/*
 * Looks up the closest point of interest for a coordinate pair and passes the distance from the
 * reply to LocationTracker.onSpeedChanged. Nothing is posted on success, and any failure posts
 * PartnerError. The Application given to the first getInstance call is kept.
 */
package com.pelrivia.sdk.network2;

import android.app.Application;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrivia.sdk.LocationTracker;
import com.pelrivia.sdk.json.model.closest_poi.BaseClosestPoi;
import com.pelrivia.sdk.json.model.partner.PartnerError;
import com.pelrivia.sdk.network.GsonRequest2;
import com.pelrivia.sdk.network.RequestParams;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.SdkContext;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public final class ClosestPoiApi implements Response.ErrorListener, Response.Listener {
    private static final String TAG = LogHelper.tagFor(ClosestPoiApi.class);

    private static ClosestPoiApi instance;
    private Application application;

    private ClosestPoiApi() {

    }

    private ClosestPoiApi(Application app) {
        this.application = app;
    }

    public static ClosestPoiApi getInstance(Application app) {
        if (instance == null) {
            instance = new ClosestPoiApi(app);
        }
        return instance;
    }

    public void handleResponse(BaseClosestPoi base) {
        if(base != null) {
            // A null reply is skipped; otherwise the distance in its data object is handed on
            // unchanged.
            LocationTracker.getInstance().onSpeedChanged(base.getData().getDistance());
        }
    }

    public void fetchClosestPoi(double latitude, double longitude) {
        // Coordinates are appended in Double's string form, so 48.85 and 2.35 give
        // ".../48.85/2.35", while a very small value such as 0.0001 appears as "1.0E-4".
        String url = ApiEndpoints.getInstance().getClosestPoiUrl() + "/" + latitude + "/" + longitude;
        LogHelper.logDebug(TAG, "GET : " + url);
        Class<BaseClosestPoi> classType = BaseClosestPoi.class;
        Map<String, String> params = RequestParams.getInstance().getParams(application, "GET&" + url);
        GsonRequest2<BaseClosestPoi> closestPoiRequest = new GsonRequest2<>(Request.Method.GET, url, classType, params, this, this);
        // Sets a five-second initial timeout and one retry, so there are at most two attempts
        // before onErrorResponse runs.
        closestPoiRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0F));
        SdkContext.getInstance().getRequestQueue().add(closestPoiRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Timeouts, HTTP errors and parse errors all post this same event.
        EventBus.getDefault().post(new PartnerError());
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((BaseClosestPoi) response);
    }
}
