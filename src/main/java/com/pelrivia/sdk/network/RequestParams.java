/*
 * Builds the string map that the API classes send as request headers: platform, language, an HMAC
 * signature of the method-and-URL string, app id, API version and a user or anonymous identifier,
 * plus user modes and categories read from Preferences. getParams is the usual entry and chooses
 * between the plain base map and getParamsWithModes. Building the map also writes Preferences the
 * first time it runs: the first-launch marker and, when no email is stored, a generated anonymous
 * id.
 */
package com.pelrivia.sdk.network;

import android.content.Context;

import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.Preferences;
import com.pelrivia.sdk.util.SystemUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RequestParams {
    private static final String TAG = LogHelper.tagFor(RequestParams.class);
    
    private static final RequestParams INSTANCE = new RequestParams();

    private RequestParams() {
    }

    public static RequestParams getInstance() {
        return INSTANCE;
    }

    /**
     * Joins the set mode flags with semicolons in a fixed order and drops a trailing one. Hungry
     * and tourist give "hungry;tourist;", which becomes "hungry;tourist"; thirsty alone gives
     * "thirsty"; no flags give an empty string.
     */
    private String getUserModes(Context context) {
        String userModes = "";
        if(Preferences.isHungry(context)) {
            userModes += "hungry;";
        }
        if(Preferences.isShopping(context)) {
            userModes += "shopping;";
        }
        if(Preferences.isTourist(context)) {
            userModes += "tourist;";
        }
        if(Preferences.isThirsty(context)) {
            userModes += "thirsty";
        }

        return userModes.endsWith(";") ? userModes.substring(0, userModes.length() - 1) : userModes;
    }

    private String getUserCategories(Context context) {
        String userCategories = "";
        String userCategoriesStored = Preferences.getCategoriesFilter(context, true);
        if(!userCategoriesStored.isEmpty()) {
            userCategories = userCategoriesStored;
        }

        return userCategories;
    }

    private Map<String, String> buildBaseParams(Context context, String url) {
        Map<String, String> baseParams = new HashMap<>();
        baseParams.put("device", "android");
        baseParams.put("language", SystemUtils.getLanguage(context));
        try {
            // The signature covers the string passed as url, such as "GET&" followed by the
            // address. If signing throws, the trace is printed and the map goes out without a
            // signature key.
            baseParams.put("signature", RequestSigner.sign(context, url));
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        baseParams.put("appid", SystemUtils.getAppId(context));
        baseParams.put("apiversion", "3.0");
        // The appfirstlaunch key appears only on the call that finds no stored marker, because
        // that same call stores "1"; later calls leave the key out.
        if(Preferences.getAppFirstLaunch(context).isEmpty()) {
            Preferences.setAppFirstLaunch(context, "1");
            baseParams.put("appfirstlaunch", Preferences.getAppFirstLaunch(context));
        }
        // A stored email wins, then a stored anonymous id. With neither, a random UUID is stored
        // first, so the same anonymous id is reused on every later call.
        if(!Preferences.getUserEmail(context).isEmpty()) {
            baseParams.put("useridentifier", Preferences.getUserEmail(context));
        } else if(!Preferences.getAnonymousId(context).isEmpty()) {
            baseParams.put("anonymousidentifier", Preferences.getAnonymousId(context));
        } else {
            Preferences.setAnonymousId(context, UUID.randomUUID().toString());
            baseParams.put("anonymousidentifier", Preferences.getAnonymousId(context));
        }

        return baseParams;
    }

    public Map<String, String> getParams(Context context, String url) {
        Map<String, String> params;

        String userModes = getUserModes(context);
        String userCategories = getUserCategories(context);

        // The modes decide which builder runs; categories are added afterwards in both cases.
        if(userModes != null && !userModes.isEmpty()) {
            params = getParamsWithModes(context, url, userModes);
        } else {
            params = buildBaseParams(context, url);
        }

        if(userCategories != null && !userCategories.isEmpty())
            params.put("usercategories", userCategories);

        LogHelper.logDebug(TAG, params.toString());

        return params;
    }

    public Map<String, String> getParamsWithModes(Context context, String url, String userModes) {

        Map<String, String> params = buildBaseParams(context, url);

        if(userModes != null && !userModes.isEmpty())
            params.put("usermodes", userModes);

        LogHelper.logDebug(TAG, params.toString());

        return params;
    }
}
