/*
 * Fetches places near a coordinate and hands the partner list to a DirectoryView. executeGet
 * builds the URL from the places endpoint, latitude, longitude and a first page of nbElements
 * items, optionally removes the cached response for that exact URL, signs GET&url through Header
 * and queues a GsonRequest that parses into BaseListOfPlaces. onResponse and onErrorResponse
 * forward the outcome when a callback is set.
 */
package com.daldavio.sweepin.request.api;

import android.app.Application;
import android.util.Log;

import com.daldavio.sweepin.SweepinApp;
import com.daldavio.sweepin.json.list_of_places.BaseListOfPlaces;
import com.daldavio.sweepin.request.GsonRequest;
import com.daldavio.sweepin.request.Header;
import com.daldavio.sweepin.util.Constants;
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
 * to request list of places webservice
 */
public class ListOfPlacesRequest implements Response.ErrorListener, Response.Listener<BaseListOfPlaces> {

    private final static String TAG = LogUtils.makeLogTag(ListOfPlacesRequest.class);

    private DirectoryView mCallback;
    private Application ctx;
    private MyPrefs_ myPrefs;

    public ListOfPlacesRequest (Application ctx, MyPrefs_ myPrefs_, DirectoryView caller) {
        this.ctx = ctx;
        this.myPrefs = myPrefs_;
        this.mCallback = caller;
    }

    /* Callback interface */
    public interface DirectoryView {
        void onGetDirectoryError();

        void onGetDirectorySuccess(List<Partner> listOfPlaces);
    }

    public void executeGet (double latitude, double longitude, boolean fromBD, int nbElements) {
        final String ws_places = Constants.access().getWS_LIST_OF_PLACES();
        // Doubles print in Java's default form, so 48.85, 2.35 and 20 give the endpoint followed
        // by /48.85/2.35?page=1&size=20; the page is always 1.
        String url = ws_places + "/" + latitude + "/" + longitude + "?page=1&size=" + nbElements;
        // used for clearing all cache for a specific url
        if (fromBD) {
            ((SweepinApp) ctx).getRequestQueue().getCache().remove(url);
        }
        // When fromBD is true, the cache entry for this exact URL has been removed above, so the
        // queued request cannot be answered from Volley's cache.
        Log.d(TAG, "GET : " + url);

        // Get Header signature
        Map<String, String> header = Header.getInstance().makeHeader(ctx, "GET&" + url, myPrefs);
        // Constructing Request
        GsonRequest<BaseListOfPlaces> request = new GsonRequest<>(Request.Method.GET, url,
                BaseListOfPlaces.class, header, this, this);
        // Five second initial timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to queue
        ((SweepinApp) ctx).getRequestQueue().add(request);
    }

    @Override
    public void onResponse (BaseListOfPlaces baseListOfPlaces) {
        if (mCallback != null)
            mCallback.onGetDirectorySuccess(baseListOfPlaces.getData().getPartners());
    }

    @Override
    public void onErrorResponse (VolleyError volleyError) {
        if (mCallback != null)
            mCallback.onGetDirectoryError();
    }
}
