package com.daldavio.sweepin.json.notifs;

import com.pelrivia.sdk.json.model.partner.Poi;
import com.pelrivia.sdk.json.model.transmitter.Campaign;

import java.util.List;

/**
 * this class represents the model notifications.
 */
public class Notif {

    /**
     * shown as title in notifications list
     */
    private String notifName;

    /**
     * notif poi logo
     */
    private String logo;

    /**
     * contains the poi name
     */
    private Poi poi;

    /**
     * contains animations list
     */
    private List<Campaign> animations;

    /**
     * Returns the same list passed to the constructor, not a copy.
     */
    public List<Campaign> getAnimations() {
        return animations;
    }

    public Poi getPoi() {
        return poi;
    }

    public String getNotifName() {
        return notifName;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * Stores the given references unchanged, so later edits to the animations list or poi show
     * through this notification.
     */
    public Notif(String notifName, String logo, Poi poi, List<Campaign> animations) {
        this.notifName = notifName;
        this.logo = logo;
        this.poi = poi;
        this.animations = animations;
    }
}
