/*
 * Builds the map of HTTP headers sent with each web service call. makeHeader is the entry point:
 * it calls constructHeaderBase, which adds fixed device and API version values, the current
 * language, the app id, an HMAC signature of the given string from UrlSigner and an identifier
 * chosen from preferences, then adds user categories when there are any. The single shared
 * instance keeps no state between calls.
 */
package com.daldavio.sweepin.request;

import android.content.Context;
import android.util.Log;

import com.daldavio.sweepin.util.MyPrefs_;
import com.daldavio.sweepin.util.Utils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Header of http webservice request, contains initial params & header ready for signing
 */
public final class Header {
    private final static Header ourInstance = new Header();

    public static Header getInstance() {
        return ourInstance;
    }

    private Header() {
    }

    private Map<String, String> constructHeaderBase (Context context, String url, MyPrefs_ myPrefs) {
        Map<String, String> header = new HashMap<String, String>();
        // Constructing Header
        header.put("device", "android");

        header.put("language", Utils.getCurrentLanguage(context));
        // A signing failure only prints the stack trace; the map then lacks the signature entry
        // and is still returned and sent.
        try {
            header.put("signature", UrlSigner.sign(context, url));
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | URISyntaxException e) {
            e.printStackTrace();
        }
        header.put("appid", Utils.getAppId(context));
        header.put("apiversion", "3.0");
        // With a stored email the header names the user; otherwise a new random UUID is sent, so
        // each anonymous call gets a different identifier.
        if (!myPrefs.emailUser().get().isEmpty()) {
            header.put("useridentifier", myPrefs.emailUser().get());
        } else {
            header.put("anonymousidentifier", UUID.randomUUID().toString());
        }

        return header;
    }

    /**
     * constructing the header with set modes and categories
     *
     * @param context     app context
     * @param url         string the signature is based on
     * @param myPrefs_ prefs
     * @return the Header
     */
    public Map<String, String> makeHeader (Context context, final String url, final MyPrefs_ myPrefs_) {
        makeUserModes(context);
        String userCat = makeUserCategories(context);

        Map<String, String> header = constructHeaderBase(context, url, myPrefs_);
        // if categories are set
        if (userCat != null && !userCat.isEmpty()) {
            header.put("usercategories", userCat);
        }
        // Logs the whole map, signature and identifier included.
        Log.d("Header.class", header.toString());
        return header;
    }
    private String makeUserModes (Context ctx) {
        return "";
    }
    private String makeUserCategories (Context ctx) {
        return "";
    }
}
