package com.pelrivia.sdk.util;

/**
 * @class LogHelper
 * @brief Utility to build log tags; the logging methods do nothing
 */

public class LogHelper {

    /**
     * 11 is the length of the prefix. Tags are kept to at most 30 characters.
     */
    private static final int prefixLength = 11; // Length of the "## BEACONS " prefix


    public static String tagFor(Class clazz) {
        return truncateTag(clazz.getSimpleName());
    }
    /**
     * Tags longer than 19 characters are cut to 18, which gives 29 characters in total. For
     * example, "PelriviaAnimationActivity" (28) becomes "## BEACONS PelriviaAnimati". A
     * 19-character tag gives exactly 30. tag must be non-null.
     */
    public static String truncateTag(String tag) {
        return (tag.length() > 30 - prefixLength) ? "## BEACONS " + tag.substring(0, 30 - prefixLength - 1)
                : "## BEACONS " + tag;
    }

    public static void logError(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }
}
