/*
 * Fetches the feed from a caller-supplied URL with Volley and reports the outcome to a FeedView.
 * executeGet signs the string GET&url through Header, builds a GsonRequest that parses into
 * BaseFeed with this object as both listeners, sets a retry policy and queues it on the app's
 * request queue. onResponse unwraps the total count and the partners from the payload, while
 * onErrorResponse only signals failure.
 */
package com.daldavio.sweepin.request.api;

import android.app.Application;
import android.util.Log;

import com.daldavio.sweepin.SweepinApp;
import com.daldavio.sweepin.json.feed.BaseFeed;
import com.daldavio.sweepin.request.GsonRequest;
import com.daldavio.sweepin.request.Header;
import com.daldavio.sweepin.util.LogUtils;
import com.daldavio.sweepin.util.MyPrefs_;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrivia.sdk.json.model.partner.Partner;

import java.util.List;
import java.util.Map;

/**
 * to request feed webservice
 */
public final class FeedRequest implements Response.ErrorListener, Response.Listener<BaseFeed> {

    private final static String TAG = LogUtils.makeLogTag(FeedRequest.class);

    private FeedView mCallback;
    private Application app;
    private MyPrefs_ myPrefs;

    public FeedRequest (Application app, MyPrefs_ myPrefs_, FeedView caller) {
        this.app = app;
        this.myPrefs = myPrefs_;
        this.mCallback = caller;
    }

    /* Callback interface */
    public interface FeedView {
        void onGetPartnersError();
        void onGetPartners(int totalCount, List<Partner> partners);
    }

    public void executeGet (String url) {
        Log.d(TAG, "GET : " + url);

        // Get Header signature
        Map<String, String> header = Header.getInstance().makeHeader(app, "GET&" + url, myPrefs);
        // Constructing Request
        GsonRequest<BaseFeed> request = new GsonRequest<>(Request.Method.GET, url, BaseFeed.class, header, this, this);
        // Five second initial timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to queue
        ((SweepinApp) app).getRequestQueue().add(request);
    }

    @Override
    public void onResponse (BaseFeed response) {
        // Both values come from the same FeedData payload; with a null callback the response is
        // ignored.
        if (mCallback != null)
            mCallback.onGetPartners(response.getData().getTotalCount(), response.getData().getPartners());
    }

    @Override
    public void onErrorResponse (VolleyError error) {
        if (mCallback != null)
            mCallback.onGetPartnersError();
    }
}
