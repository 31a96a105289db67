/*
 * Requests the fine location permission when created and, on the answer, closes itself and reports
 * the answer to the access listener registered in PelriviaConfig, if any; a grant also starts
 * PelriviaService. PelriviaConfig.startSweepinConnect opens it when the permission is missing.
 */
package com.pelrivia.sdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity that requests the location permission at runtime.
 **/
public class PermissionDialogActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permission_dialog_activity);

        //Checking Permissions
        int hasAccesLocationPersmission = ContextCompat.checkSelfPermission(PermissionDialogActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

        //Requesting permissions if permissions are denied
        if (hasAccesLocationPersmission != PackageManager.PERMISSION_GRANTED) {
            // Request code 5 is the one onRequestPermissionsResult matches. If the permission is
            // already held, nothing is requested and nothing here finishes the activity.
            ActivityCompat.requestPermissions(PermissionDialogActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Started without the "ble" extra that startSweepinConnect adds. finish() only
                    // schedules closing, so the listener call after it still runs.
                    startService(new Intent(PermissionDialogActivity.this, PelriviaService.class));
                    finish();
                    if (PelriviaConfig.getOnAccessLocationListener() != null)
                        PelriviaConfig.getOnAccessLocationListener().onAccessLocationGranted();

                } else {
                    finish();
                    if (PelriviaConfig.getOnAccessLocationListener() != null)
                        PelriviaConfig.getOnAccessLocationListener().onAccessLocationDenied();
                }
                return;
            }
        }
    }


}
