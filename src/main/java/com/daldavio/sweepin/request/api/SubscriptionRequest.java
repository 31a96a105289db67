/*
 * Loads subscription data from a URL chosen by the caller and broadcasts the outcome on the
 * default EventBus instead of through a callback. A successful reply is posted as the parsed
 * BaseSubscription. Any Volley error is replaced by an empty SubscriptionError event, so
 * subscribers must listen for both types.
 */
package com.daldavio.sweepin.request.api;

import android.app.Application;
import android.util.Log;

import com.daldavio.sweepin.SweepinApp;
import com.daldavio.sweepin.json.subscription.BaseSubscription;
import com.daldavio.sweepin.json.subscription.SubscriptionError;
import com.daldavio.sweepin.request.GsonRequest;
import com.daldavio.sweepin.request.Header;
import com.daldavio.sweepin.util.LogUtils;
import com.daldavio.sweepin.util.MyPrefs_;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SubscriptionRequest implements Response.Listener<BaseSubscription>, Response.ErrorListener {

    private static final String TAG = LogUtils.makeLogTag(SubscriptionRequest.class);

    private Application ctx;
    private MyPrefs_ myPrefs;

    public SubscriptionRequest(Application app, MyPrefs_ prefs_) {
        this.ctx = app;
        this.myPrefs = prefs_;
    }

    public void executeGet(String urlRequest) {
        Log.d(TAG, "GET : " + urlRequest);

        Class<BaseSubscription> clazz = BaseSubscription.class;
        Map<String, String> headers = Header.getInstance().makeHeader(ctx,
                "GET&" + urlRequest, myPrefs);

        GsonRequest<BaseSubscription> gsonRequest = new GsonRequest<>(Request.Method.GET, urlRequest,
                clazz, headers, this, this);
        // Caching is turned off so each call reaches the server rather than reusing a stored
        // earlier reply.
        gsonRequest.setShouldCache(false);

        ((SweepinApp) ctx).getRequestQueue().add(gsonRequest);
    }

    @Override
    public void onResponse(BaseSubscription baseSubscription) {
        EventBus.getDefault().post(baseSubscription);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The Volley error details are dropped; subscribers only learn that the request failed.
        SubscriptionError result = new SubscriptionError();
        EventBus.getDefault().post(result);
    }
}
