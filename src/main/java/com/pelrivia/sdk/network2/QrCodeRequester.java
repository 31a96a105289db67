package com.pelrivia.sdk.network2;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.network.GsonRequest2;
import com.pelrivia.sdk.network.RequestParams;
import com.pelrivia.sdk.json.model.transmitter.BaseQrCode;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.SdkContext;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends QR code requests through Volley and handles their callbacks
 */
public final class QrCodeRequester implements Response.ErrorListener, Response.Listener {

    private static final String logTag = LogHelper.tagFor(QrCodeRequester.class);

    /**
     * Called if the request is successful. Stores the URL from {@link BaseQrCode#getServerUrl} and posts the received QR code to EventBus
     * @param qrCode the server response
     */
    public void onQrCodeReceived(BaseQrCode qrCode) {
        if(qrCode!=null){
            // Change the base url according to the first response
            ApiEndpoints.BASE_URL = qrCode.getServerUrl();
            EventBus.getDefault().post(qrCode);
        }
    }


    public void fetchQrCode(final String mainCode,final String secondCode, final String thirdCode) {
        String url = ApiEndpoints.getInstance().getTransmitterUrl() + "/" + mainCode + "/" + secondCode+ "/" + thirdCode;
        LogHelper.logDebug(logTag, "GET : " + url);
        Class resultsClass = BaseQrCode.class;
        String oauthParamsOrderedString = "GET" + "&" + url;
        Map<String, String> oauthParams = RequestParams.getInstance().getParams(SdkContext.getInstance().getApplication(), oauthParamsOrderedString);
        GsonRequest2 gsonRequest;
        gsonRequest = new GsonRequest2(Request.Method.GET, url, resultsClass, oauthParams, this, this);

        SdkContext.getInstance().getRequestQueue().add(gsonRequest);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        //Call error listener
        if(PelriviaConfig.getOnResponseFromQrScanListener()!=null){
            PelriviaConfig.getOnResponseFromQrScanListener().onErrorOnQrCodeResponse();
        }

    }

    @Override
    public void onResponse(Object response) {
        onQrCodeReceived((BaseQrCode)response);
    }
}
