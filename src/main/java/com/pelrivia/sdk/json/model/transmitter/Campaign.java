/*
 * Holds one campaign's texts, colors, image and banner strings, stamp counts, int flags and dates,
 * plus the point of interest it belongs to. It implements Parcelable so it can be passed between
 * Android components. writeToParcel and the private Parcel constructor must handle the same fields
 * in the same order. The one field not carried through a parcel is poi; its name survives in
 * poiName, which setPoi fills.
 */
package com.pelrivia.sdk.json.model.transmitter;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrivia.sdk.json.model.partner.Poi;

/**
 * @class Campaign
 * @brief Campaign Model for list of Transmitters
 */

public class Campaign implements Parcelable {

    private String contentText;
    private String contentTitle;
    private int id;
    private String image;
    private String title;
    private String type;
    private String templateType;
    private String identifier;
    private String topbarTitle;
    private String topbarBackgroundColor;
    private String topbarFontColor;
    private String contentBackgroundColor;
    private String contentFontColor;
    private String banner;
    private String webviewUrl;
    private String bannerOffline;
    private String imageOffline;
    /**
     * Not written to a parcel, so a campaign rebuilt through CREATOR has a null poi here.
     */
    private Poi poi;
    private String media;
    /**
     * Set from poi by setPoi and written to the parcel, so the name outlives the poi reference
     * after a round trip.
     */
    private String poiName;
    private int nbStamps;
    private int userStamps;
    private int locked;
    private int timeLeft;
    private int favorite;
    private String topbarButton;
    private String startDate;
    private String endDate;

    /**
     * Leaves every field at its Java default: null strings and poi, zero ints.
     */
    public Campaign() {

    }
    /**
     * Reads values strictly in the order writeToParcel writes them: an int id, eighteen strings,
     * three ints, one string, two ints, then two strings. Any reorder, insertion or removal on one
     * side only shifts every later read, so fields receive each other's values or the read fails.
     */
    private Campaign(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.type = in.readString();
        this.templateType = in.readString();
        this.identifier = in.readString();
        this.topbarTitle = in.readString();
        this.topbarBackgroundColor = in.readString();
        this.topbarFontColor = in.readString();
        this.contentTitle = in.readString();
        this.contentText = in.readString();
        this.contentBackgroundColor = in.readString();
        this.contentFontColor = in.readString();
        this.banner = in.readString();
        this.image = in.readString();
        this.bannerOffline = in.readString();
        this.imageOffline = in.readString();
        this.webviewUrl = in.readString();
        this.media = in.readString();
        this.poiName = in.readString();
        this.locked = in.readInt();
        this.timeLeft = in.readInt();
        this.favorite = in.readInt();
        this.topbarButton = in.readString();
        this.nbStamps = in.readInt();
        this.userStamps = in.readInt();
        this.startDate = in.readString();
        this.endDate = in.readString();

    }

    /**
     * Android finds this public static field by its name, CREATOR, when it rebuilds a Campaign
     * from a parcel, so the field must keep that name and these modifiers.
     */
    public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel in) {
            // Hands off to the private constructor, which reads the fields in writing order.
            return new Campaign(in);
        }

        @Override
        public Campaign[] newArray(int size) {
            // Returns an array of nulls of the requested length, as the Creator contract asks.
            return new Campaign[size];
        }
    };

    public String getBannerOffline(){
        return bannerOffline;
    }

    public String getBanner() {
        return banner;
    }

    public String getContentBackgroundColor() {
        return contentBackgroundColor;
    }

    public String getContentFontColor() {
        return contentFontColor;
    }

    public String getContentText() {
        return contentText;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getFavorite() {
        return favorite;
    }

    public int getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getImage() {
        return image;
    }

    public String getImageOffline(){
        return imageOffline;
    }

    public String getWebviewUrl() {
        return webviewUrl;
    }

    public int getLocked() {
        return locked;
    }

    public String getMedia() {
        return media;
    }

    public int getNbStamps() {
        return nbStamps;
    }

    public Poi getPoi() {
        return poi;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getTemplateType() {
        return templateType;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public String getTitle() {
        return title;
    }

    public String getTopbarBackgroundColor() {
        return topbarBackgroundColor;
    }

    public String getTopbarButton() {
        return topbarButton;
    }

    public String getTopbarFontColor() {
        return topbarFontColor;
    }

    public String getTopbarTitle() {
        return topbarTitle;
    }

    public String getType() {
        return type;
    }

    public int getUserStamps() {
        return userStamps;
    }

    public void setBannerOffline(String bannerOffline){
        this.bannerOffline = bannerOffline;
    }

    public void setImageOffline(String imageOffline){
        this.imageOffline = imageOffline;
    }

    /**
     * poi must be non-null, because its name is read at once. Both fields change together, so they
     * match after each call.
     */
    public void setPoi(Poi poi) {
        this.poi = poi;
        this.poiName = poi.getName();
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is unused. Each field is written in one fixed order, and the private
     * constructor reads them back in that same order. poi is not written at all.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeString(this.templateType);
        dest.writeString(this.identifier);
        dest.writeString(this.topbarTitle);
        dest.writeString(this.topbarBackgroundColor);
        dest.writeString(this.topbarFontColor);
        dest.writeString(this.contentTitle);
        dest.writeString(this.contentText);
        dest.writeString(this.contentBackgroundColor);
        dest.writeString(this.contentFontColor);
        dest.writeString(this.banner);
        dest.writeString(this.image);
        dest.writeString(this.bannerOffline);
        dest.writeString(this.imageOffline);
        dest.writeString(this.webviewUrl);
        dest.writeString(this.media);
        dest.writeString(this.poiName);
        dest.writeInt(this.locked);
        dest.writeInt(this.timeLeft);
        dest.writeInt(this.favorite);
        dest.writeString(this.topbarButton);
        dest.writeInt(this.nbStamps);
        dest.writeInt(this.userStamps);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
    }
}
