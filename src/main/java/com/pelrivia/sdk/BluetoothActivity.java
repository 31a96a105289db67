/*
 * Shows a Bluetooth prompt dialog on creation and acts as its listener: on the user's answer it
 * turns the default adapter on if they agreed, posts a BluetoothStateEvent and closes.
 */
package com.pelrivia.sdk;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.pelrivia.sdk.events.BluetoothStateEvent;
import com.pelrivia.sdk.fragment.dialogs.BluetoothDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class BluetoothActivity extends FragmentActivity implements BluetoothDialogFragment.BluetoothClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BluetoothDialogFragment btDialog = BluetoothDialogFragment.newInstance();
        btDialog.show(getSupportFragmentManager(), "ble");


    }

    @Override
    public void onAgreement(boolean enable) {

        if(enable) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            btAdapter.enable();
        }

        Log.d("ENABLED", " IT IS ON");

        // Posted in both branches; enable() only starts the switch, so subscribers may see this
        // before Bluetooth is on.
        EventBus.getDefault().post(BluetoothStateEvent.create());
        finish();

    }
}
