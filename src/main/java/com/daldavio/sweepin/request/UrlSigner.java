/*
 * Signs a request string with HMAC-SHA1 keyed by the app secret and returns the digest as Base64
 * without line breaks. sign reads the secret from Utils, stores its UTF-8 bytes in the static key,
 * then calls signRequest, which builds the Mac from that key. signRequest therefore relies on sign
 * having set the key first.
 */
package com.daldavio.sweepin.request;

import android.content.Context;
import android.util.Base64;

import com.daldavio.sweepin.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * creates and returns the signature of a request query
 */
public final class UrlSigner {
    private final static UrlSigner ourInstance = new UrlSigner();
    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    private static byte[] key;

    public static String sign (Context context, String url_target) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, URISyntaxException {
        String key_string = Utils.getAppSecret(context);
        UrlSigner.key = key_string.getBytes("UTF-8");
        return signRequest(url_target);
    }

    private static String signRequest (String resource) throws NoSuchAlgorithmException, InvalidKeyException,
            UnsupportedEncodingException,
            URISyntaxException {

        String signature = null;

        SecretKeySpec secret = new SecretKeySpec(key, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secret);
        // The resource bytes use the platform default charset, while the key bytes use UTF-8.
        byte[] digest = mac.doFinal(resource.getBytes());

        // convert the hash to Base64 format
        signature = Base64.encodeToString(digest, Base64.NO_WRAP);

        return signature;
    }

}
