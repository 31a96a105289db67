package com.daldavio.sweepin.json.medias;

import java.util.List;

/**
 * store the medias for the poi
 */
public class MediaData {

    /**
     * Null when the response has no medias member; callers check before iterating.
     */
    private List<Media> medias;

    public List<Media> getMedias() {
        return medias;
    }

}
