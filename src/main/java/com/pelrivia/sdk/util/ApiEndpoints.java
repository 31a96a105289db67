/*
 * Builds the full web-service URLs by joining BASE_URL with path strings from the application's
 * resources, and keeps one shared instance of them. The class builds its first instance while it
 * initialises, and that needs SdkContext.getInstance() to be non-null. So SdkContext.init must run
 * before any use of this class, even an assignment to BASE_URL. After BASE_URL changes, the next
 * getInstance call builds a new instance, so URLs taken from the old instance keep the old prefix.
 */
package com.pelrivia.sdk.util;

import android.text.TextUtils;

import com.pelrivia.sdk.R;

/**
 * @class ApiEndpoints
 * @brief Singleton to define and hold all the urls used by the SDK for data fetching
 */

public final class ApiEndpoints {

    /**
     * Read while the class initialises, and again by getInstance() once it has changed, so later
     * changes reach the URLs.
     */
    public static String BASE_URL = "https://sdk.example";

    // Declared after BASE_URL so the constructor sees its value
    private static ApiEndpoints instance = new ApiEndpoints();

    /**
     * Set from BASE_URL before the constructor body runs, so it always holds the same prefix that
     * this instance's URLs were built from.
     */
    private final String baseUrl = BASE_URL;

    private String partnerUrl;
    private String closestPoiUrl;
    private String feedUrl;
    private String partnerAutocompleteUrl;
    private String excludedPartnerUrl;
    private String citiesUrl;
    private String userSegUrl;
    private String transmitterUrl;
    private String logsUrl;
    private String favoritesUrl;
    private String loyaltyUrl;
    private String categoriesUrl;
    private String excludedCategoriesUrl;
    private String excludedBrandsUrl;
    private String entryLogsUrl;
    private String exitLogsUrl;
    
    private static final int[] retryDelays = new int[]{100, 200, 300, 400, 500};

    /**
     * Reads BASE_URL and the resource strings once. The URLs never change afterwards, even if
     * BASE_URL does; only a new instance picks up a new value.
     */
    private ApiEndpoints() {
        partnerUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_partner);
        closestPoiUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_closest_poi);
        feedUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_feed);
        partnerAutocompleteUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_partner_autocomplete);
        excludedPartnerUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_excluded_partner);
        citiesUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_cities);
        userSegUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_user_seg);
        transmitterUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_transmitter);
        logsUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_logs);
        favoritesUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_favorites);
        loyaltyUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_loyalty);
        categoriesUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_categories);
        excludedCategoriesUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_excluded_categories);
        excludedBrandsUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_excluded_brands);
        entryLogsUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_entry_logs);
        exitLogsUrl = BASE_URL
                + SdkContext.getInstance().getApplication().getString(R.string.ws_exit_logs);
    }

    /**
     * The instance built from the current BASE_URL, built again once BASE_URL has changed.
     */
    public static ApiEndpoints getInstance() {
        if (!TextUtils.equals(instance.baseUrl, BASE_URL)) {
            instance = new ApiEndpoints();
        }
        // Later calls return this same object until BASE_URL differs from its baseUrl again.
        return instance;
    }

    public String getPartnerUrl() {
        return partnerUrl;
    }

    public String getClosestPoiUrl() {
        return closestPoiUrl;
    }

    public String getUserSegUrl() {
        return userSegUrl;
    }

    public String getTransmitterUrl() {
        return transmitterUrl;
    }

    public String getLogsUrl() {
        return logsUrl;
    }

    public String getFavoritesUrl() {
        return favoritesUrl;
    }

    public String getLoyaltyUrl() {
        return loyaltyUrl;
    }

    public String getExitLogsUrl() {
        return exitLogsUrl;
    }

    public String getEntryLogsUrl() {
        return entryLogsUrl;
    }
}
