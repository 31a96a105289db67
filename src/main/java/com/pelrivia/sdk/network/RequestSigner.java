/*
 * Signs a string with HMAC-SHA1, keyed by the UTF-8 bytes of the app secret, and returns the MAC
 * in Base64. sign must run first, because it stores the key in the static keyBytes that
 * computeHmac reads.
 */
package com.pelrivia.sdk.network;

import android.content.Context;
import android.util.Base64;

import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class RequestSigner {
    private static final String TAG = LogHelper.tagFor(RequestSigner.class);
    private static final RequestSigner INSTANCE = new RequestSigner();
    private static byte[] keyBytes;

    private final static char[] HEX_CHARS = "0123456789abcdef".toCharArray();


    public static String sign(Context context, String url) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // Save app secret to byte array
        keyBytes = SystemUtils.getAppSecret(context).getBytes("UTF-8");

        // Get signature
        return computeHmac(url);
    }

    private static String computeHmac(String url) throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);

        // The message bytes use the platform default charset, not the explicit UTF-8 used for the
        // key.
        byte[] bytes = mac.doFinal(url.getBytes());

        // NO_WRAP leaves out line breaks, so the value fits on a single header line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

}
