package com.daldavio.sweepin.util;

import java.text.SimpleDateFormat;

/**
 * Regroup all constants.
 */

public final class Constants {

    /**
     * Shared SimpleDateFormat instances hold mutable parse state, so they must not be used from
     * two threads at once.
     */
    public final static SimpleDateFormat applicationDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Year-month-day order is used for API values. Day/month/year is used for display.
     */
    public final static SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    //Web service POI gallery
    private String WS_POI_GALLERY = "https://api.app-backend.example/api/social-poi-gallery";

    private String WS_WALL_OF_FAME = "https://api.app-backend.example/api/social-wall-of-fame";

    //Web service fidelity programs
    private String WS_LOYALTY_CARDS = "https://api.app-backend.example/api/fidelity-programs";

    //Web service scan fidelity program
    private String WS_SCAN_LOYALTY_CARDS = "https://api.app-backend.example/api/fidelity-program";

    //Web service for news
    private String WS_NEWS = "https://api.app-backend.example/api/users/news";

    //Ws follow
    private String WS_FOLLOW = "https://api.app-backend.example/api/users/follow";

    //Ws unfollow
    private String WS_UNFOLLOW = "https://api.app-backend.example/api/users/unfollow";

    //Web service for list of points of interest
    private String WS_POIS = "https://api.app-backend.example/api/pois";

    //Web service for subscription
    private String WS_SUBSCRIPTION = "https://api.app-backend.example/api/users/follow/pois";

    //Web service for auto-complete points of interest
    private String WS_AUTOCOMPLETE_POIS = "https://api.app-backend.example/api/pois/autocomplete?s=";

    //Web service for list of places
    private String WS_LIST_OF_PLACES = "https://api.app-backend.example/api/partners/directory";

    //Web service for feed of animations
    private String WS_FEED = "https://api.app-backend.example/api/animations/feed";

    /**
     * The user endpoints above repeat this prefix in full, so changing it leaves them unchanged.
     */
    private String WS_USER = "https://api.app-backend.example/api/users";

    //Web service for travel time
    private String WS_TRAVEL_TIME = "https://maps.googleapis.com/maps/api/distancematrix/json?";

    /**
     * This URL ends in "?", so the caller appends the query parameters itself.
     */
    public String getWS_TRAVEL_TIME() {
        return WS_TRAVEL_TIME;
    }

    public String getWS_FOLLOW() {
        return WS_FOLLOW;
    }

    public String getWS_UNFOLLOW() {
        return WS_UNFOLLOW;
    }

    public String getWS_POIS() {
        return WS_POIS;
    }

    /**
     * This URL ends in "s=", so the caller appends the encoded search text.
     */
    public String getWS_AUTOCOMPLETE_POIS() {
        return WS_AUTOCOMPLETE_POIS;
    }

    public String getWS_LIST_OF_PLACES() {
        return WS_LIST_OF_PLACES;
    }

    public String getWS_FEED() {
        return WS_FEED;
    }

    public String getWS_USER() {
        return WS_USER;
    }

    /**
     * Created eagerly when the class loads. The private constructor keeps this the only instance.
     */
    private static final Constants ourInstance = new Constants();

    /**
     * Every call returns the same instance.
     */
    public static Constants access() {
        return ourInstance;
    }

    private Constants() {
    }

    public String getWS_POI_GALLERY() {
        return WS_POI_GALLERY;
    }

}
