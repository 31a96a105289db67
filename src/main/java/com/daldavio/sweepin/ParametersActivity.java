package com.daldavio.sweepin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.daldavio.sweepin.custom.TextViewCustomFont;
import com.daldavio.sweepin.util.MyPrefs_;
import com.pelrivia.sdk.PelriviaConfig;

/**
 * Settings screen: the auto-Bluetooth and do-not-disturb switches, and links to the QR scanner,
 * the directory of places, the help, the store page, the legal notice and the assistance. Views
 * are bound by ParametersActivity_, which then calls setAfterViews.
 */
public class ParametersActivity extends BaseActivity {

    protected MyPrefs_ myPrefs;

    protected Toolbar toolbar;

    protected ProgressBar spinner;

    protected WebView wvQrCode;

    protected TextViewCustomFont tvAppVersion;

    protected Switch switchBluetooth;

    protected Switch switchDoNotDisturb;

    protected void setAfterViews() {
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The switches show the stored values before their listeners are set, so that showing
        // them writes nothing.
        switchBluetooth.setChecked(myPrefs.isAutoBluetoothOn().get());
        switchDoNotDisturb.setChecked(myPrefs.isDoNotDisturbOn().get());

        // Read by the splash screen, which then turns Bluetooth on at each launch.
        switchBluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                myPrefs.edit().isAutoBluetoothOn().put(isChecked).apply();
            }
        });

        // Campaigns are turned off or on at once; the stored flag keeps them off at later launches.
        switchDoNotDisturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                myPrefs.edit().isDoNotDisturbOn().put(isChecked).apply();
                PelriviaConfig.disableAllCampaigns(ParametersActivity.this, isChecked);
            }
        });

        try {
            tvAppVersion.setText(String.format(getString(R.string.parameters_app_version),
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void displayScanQR() {
        PelriviaConfig.startQrCodeReader(this);
    }

    protected void displayListOfPlacesActivity() {
        startActivity(new Intent(this, ListOfPlacesActivity_.class));
    }

    protected void displayHelp() {
        startActivity(new Intent(this, HelpActivity_.class));
    }

    protected void displayAppInStore() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    protected void displayLegals() {
        new CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(getString(R.string.parameters_legals_url)));
    }

    /**
     * Opens a mail to the assistance address, with the app version from the settings in the
     * subject.
     */
    protected void displayAssistance() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.parameters_assistance_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + tvAppVersion.getText());
        startActivity(intent);
    }
}
