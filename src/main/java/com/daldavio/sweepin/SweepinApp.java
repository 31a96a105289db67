/*
 * Application class that sets up the app's shared services when the process starts. onCreate
 * creates the Volley request queue and initializes Pelrivia, Crashlytics, Twitter with the key and
 * secret from string resources, and Facebook event logging. It then configures Pelrivia: the
 * activity opened from notifications, location-permission callbacks that record the answer in
 * myPrefs, the share fragment, and notification and dialog styling. myPrefs is assigned by
 * SweepinApp_ before this onCreate runs.
 */
package com.daldavio.sweepin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.daldavio.sweepin.fragment.ShareAnimationFragment;
import com.daldavio.sweepin.util.LogUtils;
import com.daldavio.sweepin.util.MyFonts;
import com.daldavio.sweepin.util.MyPrefs_;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.bridge.OnAccessLocationListener;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

import io.fabric.sdk.android.Fabric;

@EApplication
public class SweepinApp extends Application {
  private static final String TAG = LogUtils.makeLogTag(SweepinApp.class);

  @Pref
  protected MyPrefs_ myPrefs;

  // Instance of the LocationManager
  private LocationManager locationManager;

  /**
   * Shared Volley request queue of the application
   */
  private RequestQueue mRequestQueue;

  /**
   * Returns null until onCreate has created the queue.
   */
  public RequestQueue getRequestQueue() {
    return mRequestQueue;
  }

  @Override
  public void onCreate() {
    // Created first so the queue exists before any other startup step.
    mRequestQueue = Volley.newRequestQueue(this);
    PelriviaConfig.initSweepinConnectSdk(this);
    Fabric.with(this, new Crashlytics());

    final String TWITTER_KEY = getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_KEY);
    final String TWITTER_SECRET = getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET);
    TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
    // Fabric.with is called twice, once per kit.
    Fabric.with(this, new Twitter(authConfig));

    FacebookSdk.sdkInitialize(this);
    // activate app for Facebook events logging
    AppEventsLogger.activateApp(this);

    initPelriviaSDK();
  }

  private void initPelriviaSDK() {
    // Assigned here, before the permission listener is registered, because onAccessLocationGranted
    // reads it.
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

      // Launch Main Activity on opening notification
      PelriviaConfig.setMainActivity(this, DashboardActivity_.class);

      // no Logcat logging of our entrance and exit in beacons range
      PelriviaConfig.enableEntryExitLog(false);

      // In case you want to know when user clicks ‘Allow’ or ‘Deny’ on access location permission dialog
      PelriviaConfig.setOnAccessLocationListener(new OnAccessLocationListener() {
        @Override
        public void onAccessLocationGranted() {
          // The grant is stored only when the network location provider is enabled; otherwise the
          // stored flag is left unchanged.
          if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            myPrefs.edit().isAccessLocationGranted().put(true).apply();
          }

          Intent i = new Intent(getApplicationContext(), DashboardActivity_.class);
          // The dashboard is started from the application context, which requires NEW_TASK.
          // CLEAR_TASK drops any activities already in that task.
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(i);
        }

        @Override
        public void onAccessLocationDenied() {
          // A denial always overwrites the stored flag with false.
          myPrefs.edit().isAccessLocationGranted().put(false).apply();
        }
      });

      PelriviaConfig.getInstance().setShareFragment(getApplicationContext(), ShareAnimationFragment.class);

      PelriviaConfig.setNotificationStyle(this,
              R.drawable.ic_notification,
              R.string.scanaroma_several_anim,
              R.color.secondary);

      PelriviaConfig.getInstance().setMultiCampaignsStyle(R.string.scanaroma_several_anim, android.R.color.white, R.color.black_alpha_90);
      PelriviaConfig.getInstance().setSimplePushDialogDesign(R.color.black_alpha_90, android.R.color.white, MyFonts.getMuseoSans(this));
  }
}
