package com.pelrivia.sdk.network2;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrivia.sdk.network.GsonRequest2;
import com.pelrivia.sdk.network.RequestParams;
import com.pelrivia.sdk.json.model.user.BaseRegisterUser;
import com.pelrivia.sdk.json.model.user.RegisterUserSuccess;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.SdkContext;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends user registration requests through Volley and handles their callbacks
 */
public class RegisterUserRequester implements Response.ErrorListener, Response.Listener {

    private static final String logTag = LogHelper.tagFor(RegisterUserRequester.class);
    private static int lastRequestType;

    /**
     * Called when the user is registered. Posts a sticky {@link RegisterUserSuccess} to EventBus.
     *
     * @param registerUser The server response.
     */
    public void onUserRegistered(BaseRegisterUser registerUser) {
        EventBus.getDefault().postSticky(new RegisterUserSuccess());
    }


    /**
     * Registers the user on the server.
     *
     * @param parameters The parameters to send to the server.
     */
    public void registerUser(Map<String, Object> parameters) {
        lastRequestType = Request.Method.POST;
        String url = ApiEndpoints.getInstance().getUserSegUrl();
        LogHelper.logDebug(logTag, "POST : " + url);
        Class<BaseRegisterUser> resultsClass = BaseRegisterUser.class;
        String oauthParamsOrderedString = "POST&" + url;
        Map<String, String> oauthParams = RequestParams.getInstance().getParams(SdkContext.getInstance().getApplication(),
                oauthParamsOrderedString);
        GsonRequest2<BaseRegisterUser> gsonRequest = new GsonRequest2<BaseRegisterUser>(Request.Method.POST, url, parameters,
                resultsClass, oauthParams, this, this);
        SdkContext.getInstance().getRequestQueue().add(gsonRequest);
    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        EventBus.getDefault().post(volleyError);
    }

    @Override
    public void onResponse(Object response) {
        onUserRegistered((BaseRegisterUser) response);
    }
}
