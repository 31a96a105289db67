/*
 * Starts a ZXing scan once the camera permission is granted, then routes the scanned text and
 * closes itself. A web URL opens in a browser. Text starting with the qr_code_prefix string, with
 * non-empty uuid, maj and min query parameters, is passed to QrCodeRequester. Other text, a failed
 * scan, or no available browser is reported through the QR listener from PelriviaConfig, when one
 * is set. The activity finishes after every outcome, including a refused permission.
 */
package com.pelrivia.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.pelrivia.sdk.network2.QrCodeRequester;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScannerQrActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_qr_activity);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        } else {
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array, as when the request is interrupted, counts as denial; the
                // activity finishes without calling the listener.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    finish();
                }
                return;
            }
        }
    }

    private void startScan () {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        // Width and height are passed as extras to the scanner activity that IntentIntegrator
        // launches.
        intentIntegrator.addExtra("SCAN_WIDTH", 800);
        intentIntegrator.addExtra("SCAN_HEIGHT", 800);
        intentIntegrator.initiateScan();
    }

    private void handleScanResult (String result) {

        Pattern pattern = Patterns.WEB_URL;
        Matcher matcher = pattern.matcher(result);

        if (matcher.matches()) {

            try {
                Intent intent = new Intent("android.intent.action.MAIN");

                // A scheme is added so Uri.parse produces an absolute URI that browsers can open.
                if (!result.startsWith("http://") && !result.startsWith("https://")) {
                    result = "http://" + result;
                }

                // The explicit component targets one browser package; if it is not installed,
                // startActivity throws ActivityNotFoundException, which the catch handles.
                intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setData(Uri.parse(result));
                startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                // Chrome is not installed, fall back to any browser
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(result)));

                } catch (final ActivityNotFoundException e1) {
                    if (PelriviaConfig.getOnResponseFromQrScanListener() != null) {
                        PelriviaConfig.getOnResponseFromQrScanListener().onErrorOnQrCodeResponse();
                    }
                }
            }
        } else if (result.startsWith(getResources().getString(R.string.qr_code_prefix))) {

            Uri uri = Uri.parse(result);
            QrCodeRequester qrCodeRequester = new QrCodeRequester();

            // All three query parameters must be present and non-empty; otherwise nothing is
            // requested and the activity finishes silently.
            if (uri.getQueryParameter("uuid") != null && !uri.getQueryParameter("uuid").isEmpty()
                    && uri.getQueryParameter("maj") != null && !uri.getQueryParameter("maj").isEmpty()
                    && uri.getQueryParameter("min") != null && !uri.getQueryParameter("min").isEmpty()) {
                qrCodeRequester.fetchQrCode(uri.getQueryParameter("uuid"), uri.getQueryParameter("maj"), uri.getQueryParameter("min"));
            }
        } else {
            if (PelriviaConfig.getOnResponseFromQrScanListener() != null) {
                PelriviaConfig.getOnResponseFromQrScanListener().onUnknownQrCodeResponse();
            }
        }

        // Reached after every branch, so the activity closes whether the result was handled or
        // reported.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner, and those
        // take the error branch like a cancelled scan.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null && resultCode == RESULT_OK) {
            String message = scanningResult.getContents();

            handleScanResult(message);

        } else {
            if (PelriviaConfig.getOnResponseFromQrScanListener() != null) {
                PelriviaConfig.getOnResponseFromQrScanListener().onErrorOnQrCodeResponse();
            }

            finish();
        }
    }
}
