/*
 * Fetches the follower count of one point of interest and passes it to a FollowersView. executeGet
 * builds the URL from the POIs endpoint followed by /id/followers, signs GET&url through Header
 * using the application context, and queues a GsonRequest that parses into BaseFollowers with this
 * object as both listeners. On success only the count is forwarded; on failure an error callback
 * is made.
 */
package com.daldavio.sweepin.request.api;

import android.app.Application;
import android.util.Log;

import com.daldavio.sweepin.SweepinApp;
import com.daldavio.sweepin.json.WsHeader;
import com.daldavio.sweepin.json.followers.BaseFollowers;
import com.daldavio.sweepin.request.GsonRequest;
import com.daldavio.sweepin.request.Header;
import com.daldavio.sweepin.util.Constants;
import com.daldavio.sweepin.util.LogUtils;
import com.daldavio.sweepin.util.MyPrefs_;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class FollowersRequest extends WsHeader implements Response.ErrorListener, Response.Listener<BaseFollowers> {

    private final static String TAG = LogUtils.makeLogTag(FollowersRequest.class);
    private FollowersView mCallback;
    private Application app;
    private MyPrefs_ myPrefs;

    public FollowersRequest (Application app, MyPrefs_ myPrefs_, FollowersView caller) {
        this.app = app;
        this.myPrefs = myPrefs_;
        this.mCallback = caller;
    }

    /* Callback interface */
    public interface FollowersView {
        void onGetFollowersError();

        void onGetFollowers(int followersCount);
    }

    public void executeGet (int poiId) {
        final String ws_pois = Constants.access().getWS_POIS();
        // For example, poiId 12 gives the POIs endpoint followed by /12/followers, and the same
        // string is what gets signed.
        String url = ws_pois + "/" + poiId + "/followers";
        Log.d(TAG, "GET : " + url);

        // Get Header signature
        Map<String, String> header = Header.getInstance().makeHeader(app.getApplicationContext(), "GET&" + url, myPrefs);
        // Constructing Request
        GsonRequest<BaseFollowers> request = new GsonRequest<>(Request.Method.GET, url, BaseFollowers.class, header, this, this);
        // Adding request to queue
        ((SweepinApp) app).getRequestQueue().add(request);
    }


    @Override
    public void onErrorResponse (VolleyError volleyError) {
        // With a null callback, failures are ignored.
        if (mCallback != null) {
            mCallback.onGetFollowersError();
        }
    }


    @Override
    public void onResponse (BaseFollowers baseFollowers) {
        if (mCallback != null) {
            // Passes only the count from the payload; with a null callback the response is
            // ignored.
            mCallback.onGetFollowers(baseFollowers.getData().getFollowers());
        }
    }

}
