/*
 * Fetches transmitter data for a type, identifier and command and posts the parsed BaseNfc on the
 * EventBus; failures post nothing. It holds no instance or Application of its own and reads the
 * Application from SdkContext on each call.
 */
package com.pelrivia.sdk.network2;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrivia.sdk.json.model.transmitter.BaseNfc;
import com.pelrivia.sdk.network.GsonRequest2;
import com.pelrivia.sdk.network.RequestParams;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.SdkContext;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public final class NfcApi implements Response.ErrorListener, Response.Listener {
    private static final String TAG = LogHelper.tagFor(NfcApi.class);

    public void handleResponse(BaseNfc nfc) {
        EventBus.getDefault().post(nfc);
    }

    public void fetchNfc(String type, String identifier, String command) {
        // The three values are joined as given, without encoding: "nfc", "abc" and "open" give the
        // transmitter URL plus "/nfc/abc/open".
        String url = ApiEndpoints.getInstance().getTransmitterUrl() + "/" + type + "/" + identifier + "/" + command;
        LogHelper.logDebug(TAG, "GET : " + url);
        Class<BaseNfc> classType = BaseNfc.class;
        Map<String, String> params = RequestParams.getInstance().getParams(SdkContext.getInstance().getApplication(), "GET&" + url);
        GsonRequest2<BaseNfc> nfcRequest = new GsonRequest2<>(Request.Method.GET, url, classType, params, this, this);
        SdkContext.getInstance().getRequestQueue().add(nfcRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((BaseNfc) response);
    }
}
