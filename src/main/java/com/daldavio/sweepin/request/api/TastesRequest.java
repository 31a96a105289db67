/*
 * Reads and saves the user's tastes at the "/tastes" path under the follow endpoint. A GET reply
 * is broadcast on EventBus, and a GET failure is broadcast as a TastesError. A successful POST is
 * reported to the TastesView callback instead. The shared onResponse and onErrorResponse tell the
 * two apart through the static methodHttp, which each request's listener lambda sets just before
 * delegating.
 */
package com.daldavio.sweepin.request.api;

import android.app.Application;
import android.util.Log;

import com.daldavio.sweepin.SweepinApp;
import com.daldavio.sweepin.json.WsHeader;
import com.daldavio.sweepin.json.tastes.BaseTastes;
import com.daldavio.sweepin.json.tastes.TastesError;
import com.daldavio.sweepin.request.GsonRequest;
import com.daldavio.sweepin.request.Header;
import com.daldavio.sweepin.util.Constants;
import com.daldavio.sweepin.util.LogUtils;
import com.daldavio.sweepin.util.MyPrefs_;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TastesRequest extends WsHeader implements Response.Listener<BaseTastes>, Response.ErrorListener {

    private static final String TAG = LogUtils.makeLogTag(TastesRequest.class);

    private Application app;
    private MyPrefs_ myPrefs;
    private TastesView mCallback;

    /**
     * Static, so all instances share it; it is meaningful only for the reply currently being
     * handled.
     */
    private static int methodHttp;

    /**
     * Use this constructor only for executeGetTastes: the POST success path calls mCallback, which
     * stays null here.
     */
    public TastesRequest(Application app, MyPrefs_ prefs_) {
        this.app = app;
        this.myPrefs = prefs_;
    }

    public TastesRequest(Application app, MyPrefs_ prefs_, TastesView callback) {
        this.app = app;
        this.myPrefs = prefs_;
        this.mCallback = callback;
    }

    public void executeGetTastes() {

        String urlRequest = Constants.access().getWS_FOLLOW() + "/tastes";
        Log.d(TAG, "GET : " + urlRequest);

        Class<BaseTastes> clazz = BaseTastes.class;
        Map<String, String> headers = Header.getInstance().makeHeader(app.getApplicationContext(),
                "GET&" + urlRequest, myPrefs);

        // Each listener sets the method just before the reply is handled, so each reply is read as its own call's.
        GsonRequest<BaseTastes> gsonRequest = new GsonRequest<>(Request.Method.GET, urlRequest, clazz, headers,
                r -> { methodHttp = Request.Method.GET; onResponse(r); }, e -> { methodHttp = Request.Method.GET; onErrorResponse(e); });
        // Caching is off so every fetch returns the server's current tastes.
        gsonRequest.setShouldCache(false);

        ((SweepinApp) app).getRequestQueue().add(gsonRequest);
    }

    public void executePostTastes(List<Integer> ids) {

        String urlRequest = Constants.access().getWS_FOLLOW() + "/tastes";
        Log.d(TAG, "POST : " + urlRequest);

        Map<String, String> headers = Header.getInstance().makeHeader(app,
                "POST&" + urlRequest, myPrefs);

        Map<String, List<Integer>> params = new HashMap<>();
        // The id list goes into the body under the single key "ids"; for ids [3, 7] the map is
        // {ids=[3, 7]}.
        params.put("ids", ids);

        GsonRequest<BaseTastes> gsonRequest = new GsonRequest<>(Request.Method.POST, urlRequest, params, BaseTastes.class, headers,
                r -> { methodHttp = Request.Method.POST; onResponse(r); }, e -> { methodHttp = Request.Method.POST; onErrorResponse(e); });
        int socketTimeout = 0;
        // Only the initial timeout is changed; the retry count and backoff multiplier keep
        // Volley's defaults.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        gsonRequest.setRetryPolicy(policy);


        ((SweepinApp) app).getRequestQueue().add(gsonRequest);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Only a failed GET is reported; a failed POST produces neither an event nor a callback.
        if(methodHttp == Request.Method.GET) {
            TastesError result = new TastesError();
            EventBus.getDefault().post(result);
        }
    }

    @Override
    public void onResponse(BaseTastes baseTastes) {
        if(methodHttp == Request.Method.GET) {
            // A null GET reply posts nothing, so subscribers never receive a null event.
            if(baseTastes != null) {
                EventBus.getDefault().post(baseTastes);
            }
        }

        if(methodHttp == Request.Method.POST){
            mCallback.onTastesSaved();
        }
    }

    public interface TastesView{
        void onTastesSaved();
    }
}
