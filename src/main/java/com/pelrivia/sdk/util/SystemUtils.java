package com.pelrivia.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

/**
 * @class SystemUtils
 * @brief Static helpers for device, color, text and manifest metadata
 */

public abstract class SystemUtils {
    public static boolean isLightColor(int color) {
        // Weighted brightness L = 0.299r + 0.587g + 0.114b. The method returns true when 1 - L/255
        // < 0.1, that is, L > 229.5. White (255,255,255) gives 0 and returns true; black gives 1
        // and returns false. Alpha is ignored.
        double value = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/255;
        return value < 0.1;
    }

    public static String getLanguage(Context context) {
        // Language code of the configuration's primary locale, for example "en".
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String toPlainText(String html) {
        // API 24 and later need an explicit mode. The legacy mode keeps the same output as the
        // older single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }

    public static boolean isInfinix() {
        // True only when the manufacturer or model contains "infinix", ignoring case, and the SDK
        // level is exactly 23.
        if ((Build.MANUFACTURER.toLowerCase().contains("infinix") || Build.MODEL.toLowerCase().contains("infinix")) && Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
            return true;
        return false;
    }

    public static String getAppId(Context context) {
        // Returns null when the manifest has no such meta-data, because getMetaData never returns
        // null.
        return getMetaData(context).getString("pelrivia:appId");
    }

    public static String getAppSecret(Context context) {
        return getMetaData(context).getString("pelrivia:appSecret");
    }

    /**
     * Never returns null. Missing meta-data or any lookup exception gives an empty Bundle.
     */
    public static Bundle getMetaData(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                return new Bundle();
            }
        } catch (Exception e) {
            return new Bundle();
        }
        return metaData;
    }
}
