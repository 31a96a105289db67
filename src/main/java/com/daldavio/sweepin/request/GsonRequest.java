package com.daldavio.sweepin.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelrivia.sdk.network.GsonRequest2;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request that sends an optional JSON body and parses the reply with Gson into clazz. The
 * body and headers are sent as GsonRequest2 sends them; unlike it, any class is parsed and nothing
 * is copied onto the reply.
 */
public class GsonRequest<T> extends GsonRequest2<T> {

    private final Gson gson = new Gson();
    private final Class<T> clazz;

    /**
     * Make a request without a body.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, headers, listener, errorListener);
        this.clazz = clazz;
    }

    /**
     * Make a request whose body is params serialized to JSON, for example {"email":"..."} or
     * {"ids":[3,7]}.
     */
    public GsonRequest(int method, String url, Map<String, ?> params, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, params, clazz, headers, listener, errorListener);
        this.clazz = clazz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(response));
        }
    }
}
