package com.pelrivia.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;

import com.pelrivia.sdk.util.Preferences;

/**
 * Activity opened by startSweepinConnect when Wi-Fi, Bluetooth or network location is off. It
 * lists only the services that are off, turns on the ticked ones, then carries on with the start
 * without asking again.
 */
public class SettingsActivity extends AppCompatActivity {

    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;
    private CheckBox wifi;
    private CheckBox bluetooth;
    private CheckBox location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        wifi = (CheckBox) findViewById(R.id.settings_wifi);
        bluetooth = (CheckBox) findViewById(R.id.settings_bluetooth);
        location = (CheckBox) findViewById(R.id.settings_location);

        // Services that are already on are hidden. A device without Bluetooth hides that row too,
        // as startSweepinConnect ignores it.
        wifi.setVisibility(wifiManager.isWifiEnabled() ? View.GONE : View.VISIBLE);
        bluetooth.setVisibility(bluetoothAdapter == null || bluetoothAdapter.isEnabled() ? View.GONE : View.VISIBLE);
        location.setVisibility(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? View.GONE : View.VISIBLE);

        findViewById(R.id.settings_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinue();
            }
        });
    }

    private void onContinue() {
        if (wifi.getVisibility() == View.VISIBLE && wifi.isChecked()) {
            wifiManager.setWifiEnabled(true);
        }

        if (bluetooth.getVisibility() == View.VISIBLE && bluetooth.isChecked()) {
            bluetoothAdapter.enable();
        }

        if (((CheckBox) findViewById(R.id.settings_ask)).isChecked()) {
            Preferences.setAskBle(this, false);
        }

        // Location cannot be turned on by an app, so the system location settings are opened.
        if (location.getVisibility() == View.VISIBLE && location.isChecked()) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }

        // askBle false, so this screen is not opened again for the same start.
        PelriviaConfig.startSweepinConnect(this, false);
        finish();
    }
}
