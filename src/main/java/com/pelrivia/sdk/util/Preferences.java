/*
 * Reads and writes SDK settings as key-value pairs in one private SharedPreferences file named
 * "sweepin_prefs". Each method opens that file by name, so all of them share the same stored
 * values. Setters use apply, which updates the in-memory values at once and writes to disk later,
 * so a read straight after a set already sees the new value. Getters return a fixed default when a
 * key was never written. Only setCurrentLocation accepts a null context; every other method
 * dereferences it.
 */
package com.pelrivia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelrivia.sdk.R;

/**
 * @class Preferences
 * @brief Static class to manage all the SDK preferences
 */

public abstract class Preferences {

    /**
     * Returns 0 when setVideoTime has never been called.
     */
    public static long getVideoTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return preferences.getLong("time_video", 0);
    }

    /**
     * With a null context the call does nothing, and the stored position stays as it was.
     */
    public static void setCurrentLocation(Context context, float lat, float lng) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Latitude and longitude are stored as floats, so getCurrentLat and getCurrentLng
            // return float precision, not double.
            editor.putFloat("curr_lat", lat);
            editor.putFloat("curr_lng", lng);
            // Both keys go in one apply, so a reader never sees a new latitude paired with an old
            // longitude.
            editor.apply();
        }
    }

    public static void setVideoTime(Context context, long time) {
        SharedPreferences preferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("time_video", time);
        editor.apply();
    }
    public static void setAppFirstLaunch(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("app_first_launch", value);
        edit.apply();
    }
    /**
     * Returns an empty string until setAppFirstLaunch stores a value, so callers can test for
     * emptiness to detect a first launch.
     */
    public static String getAppFirstLaunch(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getString("app_first_launch", "");
    }

    public static void setAskBle(Context context, boolean state) {
        SharedPreferences preferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("ask_ble", state);
        edit.apply();
    }
    /**
     * Defaults to true, unlike the other boolean getters here, which default to false.
     */
    public static boolean getAskBle(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getBoolean("ask_ble", true);
    }

    /**
     * Stores the int exactly as given; getNotificationIcon falls back to a drawable resource id
     * when the key is unset.
     */
    public static void setNotificationIcon(Context context, int icon) {
        SharedPreferences preferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("notification_icon", icon);
        editor.apply();
    }
    public static void setNotificationContent(Context context, int content) {

        SharedPreferences preferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("notification_content", content);
        editor.apply();
    }

    public static void setUserEmail(Context context, String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_email", email);
        editor.apply();
    }

    public static String getUserEmail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("user_email", "");
    }

    public static void setNotificationLight(Context context, int light) {
        SharedPreferences preferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("notification_light", light);
        editor.apply();
    }

    /**
     * getAnonymousId returns an empty string until this is called.
     */
    public static void setAnonymousId(Context context, String id) {
        SharedPreferences preferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("anonymous_id", id);
        editor.apply();
    }

    public static void setDisableAnim(Context context, boolean disable) {
        SharedPreferences preferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("disable_anim", disable);
        editor.apply();
    }

    public static String getAnonymousId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("anonymous_id", "");
    }

    public static void setMainActivity(Context context, String activity) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("main_activity", activity);
        editor.apply();
    }

    /**
     * Returns 0 when no location has been saved. A stored location of exactly 0 looks the same as
     * one never set.
     */
    public static float getCurrentLat(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getFloat("curr_lat", 0);
    }

    public static void setShareFragment(Context context, String fragment) {
        SharedPreferences prefs = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("share_fragment", fragment);
        editor.apply();
    }

    public static float getCurrentLng(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return preferences.getFloat("curr_lng", 0);
    }

    public static void setLastBeaconDetected(Context context, String data) {
        SharedPreferences prefs = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_beacon_detected", data);
        editor.apply();
    }

    /**
     * The default is a drawable resource id, not an image. Stored values are read the same way.
     */
    public static int getNotificationIcon(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getInt("notification_icon", R.drawable.ic_favorite_full);
    }

    /**
     * Defaults to a string resource id, not to text.
     */
    public static int getNotificationContent(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getInt("notification_content", R.string.multiple_anim_title);
    }

    /**
     * The default android.R.color.white is a color resource id, not an ARGB color value, so it
     * needs resolving before use.
     */
    public static int getNotificationLight(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getInt("notification_light", android.R.color.white);
    }

    /**
     * No method in this class writes the four scan-period keys, so each returns what other code
     * stored or its own default: 1100, 0, 5000 and 25000.
     */
    public static int getForegroundScanPeriod(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getInt("foreground_scan_period", 1100);
    }

    public static int getForegroundBetweenScanPeriod(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getInt("foreground_between_scan_period", 0);
    }

    public static int getBackgroundScanPeriod(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getInt("background_scan_period", 5000);
    }

    public static int getBackgroundBetweenScanPeriod(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getInt("background_between_scan_period", 25000);
    }

    /**
     * The four flags read here (hungry, shopping, tourist, thirsty) have no setters in this class
     * and default to false.
     */
    public static boolean isHungry(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getBoolean("hungry", false);
    }

    public static boolean isShopping(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getBoolean("shopping", false);
    }

    public static boolean isTourist(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getBoolean("tourist", false);
    }

    public static boolean isThirsty(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getBoolean("thirsty", false);
    }

    public static String getLastBeaconDetected(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return prefs.getString("last_beacon_detected", "");
    }

    public static String getMainActivity(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("main_activity", "");
    }

    public static boolean isDisableAnim(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return pref.getBoolean("disable_anim", false);
    }
    /**
     * byId picks one of two separate keys. For example, true reads "categories_filtered_id" and
     * false reads "categories_filtered_name". Each returns an empty string when unset.
     */
    public static String getCategoriesFilter(Context context, boolean byId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        if (byId)
            return sharedPreferences.getString("categories_filtered_id", "");
        else
            return sharedPreferences.getString("categories_filtered_name", "");
    }

    /**
     * Returns null when "list_uuids" was never stored, because Gson returns null for null input.
     * Stored text that is not a JSON array of strings makes Gson throw instead.
     */
    public static String[] getListUuids(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        String list = sharedPreferences.getString("list_uuids", null);
        // For example, a stored value of ["a","b"] becomes a two-element array holding "a" and
        // "b".
        return new Gson().fromJson(list, String[].class);

    }

    public static String getShareFragment(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sweepin_prefs", Context.MODE_PRIVATE);
        return prefs.getString("share_fragment", "");
    }
}
