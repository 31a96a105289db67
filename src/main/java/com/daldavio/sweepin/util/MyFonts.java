/*
 * Loads four typefaces from the app's font assets, each by a fixed path, and keeps them in one
 * shared cache keyed by that path. Each getter returns the cached typeface or builds and stores it
 * on a miss, so repeated calls for the same font share one object while it stays cached.
 */
package com.daldavio.sweepin.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

public abstract class MyFonts {

    /**
     * The cache holds two entries, so using three or more of these fonts in turn evicts the least
     * recently used one, and it is loaded from assets again on its next request.
     */
    private static LruCache<String, Typeface> sTypefaceCache = new LruCache<>(2);

    public static Typeface getMuseoSans(Context appContext) {
        String typeFacePath = "fonts/MuseoSans.otf";
        Typeface typeface = sTypefaceCache.get(typeFacePath);
        if (typeface == null) {
            // The asset must exist under this path, or loading fails here.
            typeface = Typeface.createFromAsset(appContext.getAssets(), typeFacePath);
            sTypefaceCache.put(typeFacePath, typeface);
        }
        return typeface;
    }

    public static Typeface getMuseoSans0(Context appContext) {
        String typeFacePath = "fonts/MuseoSans_0.otf";
        Typeface typeface = sTypefaceCache.get(typeFacePath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(appContext.getAssets(), typeFacePath);
            sTypefaceCache.put(typeFacePath, typeface);
        }
        return typeface;
    }

    public static Typeface getMuseoSans300(Context appContext) {
        String typeFacePath = "fonts/MuseoSans-300.otf";
        Typeface typeface = sTypefaceCache.get(typeFacePath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(appContext.getAssets(), typeFacePath);
            sTypefaceCache.put(typeFacePath, typeface);
        }
        return typeface;
    }

    public static Typeface getMuseoSans300Italic(Context appContext) {
        String typeFacePath = "fonts/MuseoSans-300Italic.otf";
        Typeface typeface = sTypefaceCache.get(typeFacePath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(appContext.getAssets(), typeFacePath);
            sTypefaceCache.put(typeFacePath, typeface);
        }
        return typeface;
    }
}
