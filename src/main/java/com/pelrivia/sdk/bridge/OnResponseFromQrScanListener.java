/*
 * Declares three callbacks for different outcomes of a QR code response.
 */
package com.pelrivia.sdk.bridge;

public interface OnResponseFromQrScanListener {

    void onNoCampaignOnQrCodeResponse();

    void onErrorOnQrCodeResponse();

    void onUnknownQrCodeResponse();

}
