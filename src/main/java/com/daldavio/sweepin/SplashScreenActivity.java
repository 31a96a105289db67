/*
 * Splash screen that colors the status bar on Lollipop and later, then waits one second before
 * routing. Routing depends on preferences. On first start it disables campaigns and opens the help
 * screen. Otherwise it applies the auto-Bluetooth and do-not-disturb preferences, then opens the
 * dashboard or login depending on whether a user is connected. The splash activity finishes itself
 * after routing.
 */
package com.daldavio.sweepin;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.daldavio.sweepin.util.MyPrefs_;
import com.daldavio.sweepin.util.Utils;
import com.pelrivia.sdk.PelriviaConfig;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_splash_screen)
public class SplashScreenActivity extends BaseActivity {

    @Pref
    protected MyPrefs_ myPrefs;

    @AfterViews
    protected void setAfterViews() {
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_primary_dark));
        }
        startHomeLater(1000); // wait 1 second
    }

    private void startHomeLater(long timeInMillis) {
        // The Handler is created on the UI thread during setAfterViews, so the delayed runnable
        // runs there too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        }, timeInMillis);
    }

    private void startMainActivity() {
        // This branch does not set previouslyStarted; the help screen is shown while the
        // preference is still false.
        if(!myPrefs.previouslyStarted().get()) {
            PelriviaConfig.disableAllCampaigns(SplashScreenActivity.this, true);
            startActivity(new Intent(SplashScreenActivity.this, HelpActivity_.class));
        } else {
            if(myPrefs.isAutoBluetoothOn().get()) {
                // getDefaultAdapter returns null on devices without Bluetooth, so enable is
                // skipped there.
                if(BluetoothAdapter.getDefaultAdapter() != null) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
            }

            if(myPrefs.isDoNotDisturbOn().get()) {
                PelriviaConfig.disableAllCampaigns(SplashScreenActivity.this, true);
            }

            // On the launch of the app we check if a user is already connected
            if(Utils.isUserConnected(SplashScreenActivity.this, myPrefs)) {
                startActivity(new Intent(SplashScreenActivity.this, DashboardActivity_.class));
            } else { // If no user is already connected you have to create a user account
                startActivity(new Intent(SplashScreenActivity.this, LoginActivity_.class));
            }
        }
        // Reached on every path, so the splash screen is removed from the back stack once the next
        // screen starts.
        finish();
    }
}
