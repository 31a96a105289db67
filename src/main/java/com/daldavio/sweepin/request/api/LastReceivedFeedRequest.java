/*
 * Fetches the user's last received feed and broadcasts the result on the default EventBus instead
 * of calling a listener interface. executeGet signs GET&url through Header, builds a GsonRequest
 * that parses into BaseLastReceivedFeed with this object as both listeners, sets a 20 second
 * timeout and queues the request. Subscribers receive either the parsed response or a fresh
 * LastReceivedError.
 */
package com.daldavio.sweepin.request.api;

import android.app.Application;
import android.util.Log;

import com.daldavio.sweepin.SweepinApp;
import com.daldavio.sweepin.json.last_received.BaseLastReceivedFeed;
import com.daldavio.sweepin.json.last_received.LastReceivedError;
import com.daldavio.sweepin.request.GsonRequest;
import com.daldavio.sweepin.request.Header;
import com.daldavio.sweepin.util.LogUtils;
import com.daldavio.sweepin.util.MyPrefs_;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * to request user's last received feed webservice
 */
public class LastReceivedFeedRequest implements Response.ErrorListener, Response.Listener<BaseLastReceivedFeed> {
    private final static String TAG = LogUtils.makeLogTag(LastReceivedFeedRequest.class);

    private Application ctx;
    private MyPrefs_ myPrefs;

    public LastReceivedFeedRequest (Application ctx, MyPrefs_ myPrefs_) {
        this.ctx = ctx;
        this.myPrefs = myPrefs_;
    }

    public void executeGet (String url) {
        Log.d(TAG, "GET : " + url);

        // Get Header signature
        Map<String, String> header = Header.getInstance().makeHeader(ctx, "GET&" + url, myPrefs);
        // Constructing Request
        GsonRequest<BaseLastReceivedFeed> request = new GsonRequest<>(Request.Method.GET, url,
                BaseLastReceivedFeed.class, header, this, this);
        // 20000 ms initial timeout, four times that of the feed and places requests, with Volley's
        // default retries and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to queue
        ((SweepinApp) ctx).getRequestQueue().add(request);
    }

    @Override
    public void onResponse (BaseLastReceivedFeed baseFeed) {
        EventBus.getDefault().post(baseFeed);
    }

    @Override
    public void onErrorResponse (VolleyError volleyError) {
        // The VolleyError itself is not forwarded, so subscribers only learn that the call failed.
        EventBus.getDefault().post(new LastReceivedError());
    }
}
