/*
 * Keeps one process-wide object holding the Application, a Volley request queue and a foreground
 * flag. init must be called before getInstance returns anything but null, and other SDK code, such
 * as the ApiEndpoints constructor, relies on that. The constructor registers activity lifecycle
 * callbacks: each resume records the activity class in PelriviaConfig and sets foreground, and
 * each pause clears it.
 */
package com.pelrivia.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelrivia.sdk.PelriviaConfig;

import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

/**
 * @class SdkContext
 * @brief Singleton to maintain the static context together
 */

public class SdkContext {

    /**
     * Null until init runs. It is set only once, so a later init with a different Application is
     * ignored.
     */
    private static SdkContext instance;
    private Application application;
    private RequestQueue requestQueue;
    private BackgroundPowerSaver powerSaver;
    /**
     * Written only by the lifecycle callbacks. When one activity gives way to another, the pause
     * runs before the next resume, so the flag ends true again.
     */
    private boolean foreground;

    public SdkContext(Application application) {
        this.application = application;
        this.requestQueue = Volley.newRequestQueue(application);
        this.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Activities of these two class names are never saved as the current activity, so
                // the last one saved stays recorded while they are shown.
                if (!activity.getClass().getCanonicalName().equals("com.pelrivia.sdk.PelriviaAnimationActivity")
                        && !activity.getClass().getCanonicalName().equals("com.pelrivia.sdk.WebViewActivity")) {
                    PelriviaConfig.getInstance().saveCurrentActivity(activity.getClass());
                }
                foreground = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                foreground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // The power saver is created only when SystemUtils.isInfinix is false, that is, unless the
        // maker or model contains "infinix" and the API level is 23.
        if (!SystemUtils.isInfinix()) {
            this.powerSaver = new BackgroundPowerSaver(application);
        }
    }

    public static SdkContext getInstance() {
        return instance;
    }

    /**
     * Creates the context only on the first call. Every later call returns without effect.
     */
    public static void init(Application application) {
        if (SdkContext.instance == null) {
            SdkContext.instance = new SdkContext(application);
        }
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isForeground() {
        return foreground;
    }
}
