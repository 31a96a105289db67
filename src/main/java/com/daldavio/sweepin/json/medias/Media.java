package com.daldavio.sweepin.json.medias;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a poi gallery. media is a path that callers append to a media host.
 */
public class Media implements Parcelable {

    private String media;

    protected Media(Parcel in) {
        media = in.readString();
    }

    public String getMedia() {
        return media;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(media);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
