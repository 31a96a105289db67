/*
 * Fetches and posts a point of interest's media gallery through the app's Volley queue and reports
 * the outcome to a MediaView callback. Both calls target the gallery URL with the POI id appended,
 * and both build their headers from the HTTP verb and that URL. Replies arrive at one shared
 * onResponse. Each request's listener first sets the static methodHttp, and onResponse branches on
 * it: a GET hands the parsed media list to the callback, and a POST only asks it to refresh.
 * Failures of either call go to onErrorMedia.
 */
package com.daldavio.sweepin.request.api;

import android.app.Application;
import android.util.Log;

import com.daldavio.sweepin.SweepinApp;
import com.daldavio.sweepin.json.WsHeader;
import com.daldavio.sweepin.json.medias.BaseMedia;
import com.daldavio.sweepin.json.medias.Media;
import com.daldavio.sweepin.request.GsonRequest;
import com.daldavio.sweepin.request.Header;
import com.daldavio.sweepin.util.Constants;
import com.daldavio.sweepin.util.LogUtils;
import com.daldavio.sweepin.util.MyPrefs_;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaRequest extends WsHeader implements Response.Listener<BaseMedia>, Response.ErrorListener {

    private static final String TAG = LogUtils.makeLogTag(MediaRequest.class);

    private Application ctx;
    private MyPrefs_ myPrefs;
    private MediaView mCallback;

    /**
     * Static, so it is shared by every instance; it holds the verb of the reply being handled at
     * that moment.
     */
    private static int methodHttp;

    public MediaRequest(Application ctx, MyPrefs_ myPrefs, MediaView callback) {
        this.ctx = ctx;
        this.myPrefs = myPrefs;
        mCallback = callback;
    }

    public void executeGet(int poiId) {

        // For poiId 42 the URL is the gallery endpoint followed by "/42"; the same string,
        // prefixed with "GET&", feeds the header builder.
        String urlRequest = Constants.access().getWS_POI_GALLERY() + "/" + poiId;
        Log.d(TAG, "GET : " + urlRequest);

        Class<BaseMedia> clazz = BaseMedia.class;
        Map<String, String> headers = Header.getInstance().makeHeader(ctx,
                "GET&" + urlRequest, myPrefs);

        // The reply's listener sets the method just before it is handled, so each reply is read as its own call's.
        GsonRequest<BaseMedia> gsonRequest = new GsonRequest<>(Request.Method.GET, urlRequest,
                clazz, headers, r -> { methodHttp = Request.Method.GET; onResponse(r); }, this);

        ((SweepinApp)this.ctx).getRequestQueue().add(gsonRequest);

    }

    public void executePost(int poiId, String medias) {

        String urlRequest = Constants.access().getWS_POI_GALLERY() + "/" + poiId;
        Log.d(TAG, "POST : " + urlRequest);

        Map<String, String> headers = Header.getInstance().makeHeader(ctx,
                "POST&" + urlRequest, myPrefs);

        Map<String, String> params = new HashMap<>();
        // The medias string is sent unchanged under a single form field, so its format is up to
        // the caller.
        params.put("medias", medias);

        GsonRequest<BaseMedia> gsonRequest = new GsonRequest<>(Request.Method.POST, urlRequest,
                params, BaseMedia.class, headers, r -> { methodHttp = Request.Method.POST; onResponse(r); }, this);

        ((SweepinApp)this.ctx).getRequestQueue().add(gsonRequest);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if(mCallback != null) {
            mCallback.onErrorMedia();
        }
    }

    @Override
    public void onResponse(BaseMedia baseMedia) {

        if (methodHttp == Request.Method.GET) {
            if(mCallback !=null) {
                // Reads data and then medias from the reply with no null check, so a successful
                // GET reply must carry a data object.
                mCallback.onGetMediaSuccess(baseMedia.getData().getMedias());
            }
        }

        if(methodHttp == Request.Method.POST){
            if(mCallback !=null) {
                mCallback.onRefreshMedia();
            }
        }
    }

    /**
     * Every method is invoked only when a non-null callback was passed to the constructor.
     */
    public interface MediaView{
        void onErrorMedia();
        void onGetMediaSuccess(List<Media> mMedias);
        void onRefreshMedia();
    }
}
