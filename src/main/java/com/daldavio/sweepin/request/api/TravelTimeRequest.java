/*
 * Asks a travel-time web service for the trip time between two coordinates with a given travel
 * mode, and posts the parsed result on EventBus. A lazily created singleton keeps the Application,
 * whose request queue and string resources the call needs. The query string is built by plain
 * concatenation of the coordinates and the mode, and the API key from resources is appended last.
 */
package com.daldavio.sweepin.request.api;

import android.app.Application;
import android.util.Log;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.SweepinApp;
import com.daldavio.sweepin.json.WsHeader;
import com.daldavio.sweepin.json.travel_time.BaseTravelTime;
import com.daldavio.sweepin.request.GsonRequest;
import com.daldavio.sweepin.util.Constants;
import com.daldavio.sweepin.util.LogUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TravelTimeRequest extends WsHeader implements Response.Listener<BaseTravelTime>, Response.ErrorListener {

    private static final String TAG = LogUtils.makeLogTag(TravelTimeRequest.class);

    private static TravelTimeRequest ourInstance;

    private Application app;

    /**
     * Only the first call's application is kept; once the instance exists, later arguments are
     * ignored.
     */
    public static TravelTimeRequest getInstance(Application application) {

        if (ourInstance == null) {
            ourInstance = new TravelTimeRequest(application);
        }

        return ourInstance;
    }

    public TravelTimeRequest() {
    }

    private TravelTimeRequest(Application app) {
        this.app = app;
    }

    public void executeGet(double originLat, double originLong, double destinationLat,
                           double destinationLong, String mode) {
        // For origin (48.85, 2.35), destination (45.76, 4.84) and mode "driving", the base URL is
        // followed by "origins=48.85,2.35&destinations=45.76,4.84&mode=driving". Coordinates use
        // Java's default double-to-string form, and mode is appended without URL encoding.
        String urlWithoutKey = Constants.access().getWS_TRAVEL_TIME()
                + "origins=" + originLat + "," + originLong
                + "&destinations=" + destinationLat + "," + destinationLong
                + "&mode=" + mode;
        String urlRequest = urlWithoutKey
                + "&key=" + app.getResources().getString(R.string.google_maps_key);
        // The API key is kept out of the log
        Log.d(TAG, "GET : " + urlWithoutKey);
        Class<BaseTravelTime> clazz = BaseTravelTime.class;
        // An empty header map, so none of the signed headers that the Header builder makes for the
        // app's own endpoints are sent.
        Map<String, String> headers = new HashMap<>();
        GsonRequest<BaseTravelTime> gsonRequest = new GsonRequest<>(Request.Method.GET, urlRequest,
                clazz, headers, this, this);
        ((SweepinApp) app).getRequestQueue().add(gsonRequest);
    }

    @Override
    public void onResponse(BaseTravelTime baseTravelTime) {
        // A null reply posts nothing.
        if (baseTravelTime != null) {
            EventBus.getDefault().post(baseTravelTime);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

}
