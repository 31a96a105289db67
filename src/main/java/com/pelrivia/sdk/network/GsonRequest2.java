package com.pelrivia.sdk.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelrivia.sdk.json.ApiResponse;
import com.pelrivia.sdk.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request that sends an optional JSON string body and parses the reply with Gson into
 * responseClass. It then copies the status code and selected response headers onto the parsed
 * object.
 */
public class GsonRequest2<T> extends Request<T> {
    private static final String TAG = LogHelper.tagFor(GsonRequest2.class);

    private final Gson gson = new Gson();
    private final Class<T> responseClass;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private String body;
    /**
     * Stays false unless the seven-argument constructor is used. Its only use is being copied onto
     * the parsed response.
     */
    private boolean fromGpsOrBeacon;

    /**
     * Make a request without a body and return a parsed object from JSON.
     *
     * @param url           URL of the request to make
     * @param responseClass Relevant class object, for Gson's reflection
     * @param headers       Map of request headers
     */
    public GsonRequest2(int method, String url, Class<T> responseClass, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = responseClass;
        this.headers = headers;
        this.listener = listener;
        this.body = null;
    }

    /**
     * Make a request without a body and return a parsed object from JSON.
     *
     * @param url             URL of the request to make
     * @param responseClass   Relevant class object, for Gson's reflection
     * @param headers         Map of request headers
     * @param fromGpsOrBeacon passed on to the parsed response
     */
    public GsonRequest2(int method, String url, Class<T> responseClass, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, boolean fromGpsOrBeacon) {
        super(method, url, errorListener);
        this.responseClass = responseClass;
        this.headers = headers;
        this.listener = listener;
        this.body = null;
        this.fromGpsOrBeacon = fromGpsOrBeacon;
    }

    /**
     *  Make a request with a JSON body and return a parsed object from JSON.
     *
     * @param url           URL of the request to make
     * @param requestBody the body of the request, serialized to JSON
     * @param responseClass Relevant class object, for Gson's reflection
     * @param headers       Map of request headers
     */
    public GsonRequest2(int method, String url, Object requestBody, Class<T> responseClass, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener){
        // The body-less constructor runs first, so fromGpsOrBeacon stays false here. A null
        // requestBody leaves the body null.
        this(method, url, responseClass, headers, listener, errorListener);
        if(requestBody != null){
            this.body = gson.toJson(requestBody);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        try {
            // A null body makes getBody return null, so Volley sends no body.
            if(this.body != null) {
                body = this.body.getBytes("utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", this.body, "utf-8");
        }
        return body;
    }

    @Override
    public String getBodyContentType() {
        // Sent with a body unless the header map names a content type itself.
        return "application/json; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A non-null map is sent as given. A null map falls back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        LogHelper.logDebug(TAG, "Status code : " + response.statusCode);
        try {
            // Decodes with the charset named in Content-Type, or HttpHeaderParser's default when
            // none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogHelper.logDebug(TAG, "Response : " + json);
            // The result is cast to ApiResponse, so responseClass must be ApiResponse or a
            // subclass. Gson returns null for an empty body, which is still delivered as a success
            // without status or headers.
            ApiResponse data = (ApiResponse) gson.fromJson(json, responseClass);
            if(data != null) {
                if(response.headers.get("eTag") != null) {
                    data.setEtag(response.headers.get("eTag"));
                }
                data.setStatusCode(response.statusCode);
                data.setCalledFromGpsOrBeacon(fromGpsOrBeacon);
                if(response.headers.get("Static-Server-Url") != null) {
                    data.setServerUrl(response.headers.get("Static-Server-Url"));
                }
            }
            // The cache entry comes from the response's cache headers, so Volley may answer later
            // calls from cache.
            return Response.success((T) data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException | NullPointerException e) {
            return Response.error(new ParseError(response));
        }
    }
}
