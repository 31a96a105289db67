/*
 * Holds one point of interest: address and contact strings, coordinates, a distance, int flags,
 * and nested lists of campaigns and transmitters. Only followed and name can change once the
 * object exists. Every other field is read through its getter alone.
 */
package com.pelrivia.sdk.json.model.partner;

import com.pelrivia.sdk.json.model.transmitter.Campaign;
import com.pelrivia.sdk.json.model.transmitter.Transmitter;

import java.util.List;

/**
 * @class Poi
 * @brief Partner Model to hold data related to a Point of Interest
 */

public class Poi {

    private String address;
    private int backgroundFetch;
    private List<Campaign> animations;
    private String city;
    private String description;
    private float distance;
    private int followed;
    private int id;
    private String image;
    private double latitude;
    private String name;
    private double longitude;
    private String phone;
    private String type;
    private String zipcode;
    private List<Transmitter> transmitters;

    public String getAddress() {
        return address;
    }

    public int getBackgroundFetch() {
        return backgroundFetch;
    }

    /**
     * Returns the animations list itself, not a copy, so a caller that edits it edits this point
     * of interest.
     */
    public List<Campaign> getCampaigns() {
        return animations;
    }

    public String getCity() {
        return city;
    }

    public String getDescription() {
        return description;
    }

    public float getDistance() {
        return distance;
    }

    public int getFollowed() {
        return followed;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public List<Transmitter> getTransmitters() {
        return transmitters;
    }

    public String getType() {
        return type;
    }

    public String getZipcode() {
        return zipcode;
    }

    /**
     * followed is an int, not a boolean, and any value is stored unchecked.
     */
    public void setFollowed(int followed) {
        this.followed = followed;
    }

    /**
     * Campaign.setPoi copies this name into its own poiName at the moment it is called, so
     * renaming here later does not reach campaigns already linked.
     */
    public void setName(String name){
        this.name = name;

    }

}
