/*
 * Builds log tags with a fixed prefix, cut so no tag exceeds 22 characters.
 */
package com.daldavio.sweepin.util;

public class LogUtils {

    private static final int LOG_PREFIX_LENGTH = "## SWEEPIN ".length();
    public static String makeLogTag(String name) {
        // The prefix has 11 characters, so "ConnectivityChanges" becomes "## SWEEPIN Connectivit".
        if (name.length() > 23 - LOG_PREFIX_LENGTH) {
            return "## SWEEPIN " + name.substring(0, 23 - LOG_PREFIX_LENGTH - 1);
        }

        return "## SWEEPIN " + name;
    }

    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }
}
