/*
 * Holds the five display strings of a shared campaign: type, title, image URL, background color
 * and text color. They are set once in the constructor and read through getters.
 */
package com.pelrivia.sdk.util;

/**
 * @class SharedCampaign
 * @brief Model for storing a shared Campaign's display data
 */

public class SharedCampaign {

    private String type;
    private String title;
    private String imageUrl;
    private String backgroundColor;
    private String textColor;

    /**
     * Stores each argument as given, with no null or format check. The colors stay strings here.
     */
    public SharedCampaign(String type, String title, String imageUrl, String backgroundColor, String textColor){
        this.type = type;
        this.title = title;
        this.imageUrl = imageUrl;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
