/*
 * Follows or unfollows points of interest by POSTing their ids, then tells a FollowView whether it
 * worked. executePostPoi picks the follow or unfollow endpoint, appends /pois, signs POST&url
 * through Header, sends a body map with the single key ids and queues a GsonRequest that parses
 * into BaseFollow. Both listener methods call back only when the static methodHttp is POST, which
 * executePostPoi sets before queuing.
 */
package com.daldavio.sweepin.request.api;

import android.app.Application;
import android.util.Log;

import com.daldavio.sweepin.SweepinApp;
import com.daldavio.sweepin.json.WsHeader;
import com.daldavio.sweepin.json.follow.BaseFollow;
import com.daldavio.sweepin.request.GsonRequest;
import com.daldavio.sweepin.request.Header;
import com.daldavio.sweepin.util.Constants;
import com.daldavio.sweepin.util.LogUtils;
import com.daldavio.sweepin.util.MyPrefs_;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowRequest extends WsHeader implements Response.ErrorListener, Response.Listener<BaseFollow> {

    private final static String TAG = LogUtils.makeLogTag(FollowRequest.class);
    private FollowView mCallback;
    private Application app;
    private MyPrefs_ myPrefs;
    /**
     * Static, so one value is shared by every FollowRequest instance; only executePostPoi writes
     * it.
     */
    private static int methodHttp;

    public FollowRequest (Application app, MyPrefs_ myPrefs_, FollowView caller) {
        this.app = app;
        this.myPrefs = myPrefs_;
        this.mCallback = caller;
    }
    /* Callback interface */
    public interface FollowView {
        void onFollowError();

        void onFollowSuccess();
    }

    public void executePostPoi (List<Integer> ids, boolean isFollowing) {
        methodHttp = Request.Method.POST;
        // true selects the follow endpoint and false the unfollow one; both get the same /pois
        // suffix and the same body.
        final String ws_follow = isFollowing ? Constants.access().getWS_FOLLOW() : Constants.access().getWS_UNFOLLOW();
        String url = ws_follow + "/pois";
        Log.d(TAG, "POST : " + url);
        // Get Header signature
        Map<String, String> header = Header.getInstance().makeHeader(app, "POST&" + url, myPrefs);
        // Constructing Request
        Map<String, List<Integer>> param = new HashMap<>();
        param.put("ids", ids);
        GsonRequest<BaseFollow> request = new GsonRequest<>(Request.Method.POST, url, param,
                BaseFollow.class, header, this, this);
        // An initial timeout of 0 ms is passed, together with Volley's default retry count and
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to queue
        ((SweepinApp) app).getRequestQueue().add(request);
    }

    @Override
    public void onErrorResponse (VolleyError volleyError) {
        if (mCallback != null && methodHttp == Request.Method.POST) {
            mCallback.onFollowError();
        }
    }


    @Override
    public void onResponse (BaseFollow follow) {
        if (mCallback != null && methodHttp == Request.Method.POST) {
            mCallback.onFollowSuccess();
        }
    }

}
