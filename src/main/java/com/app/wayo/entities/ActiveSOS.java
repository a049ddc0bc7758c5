/*
 * Holds the end date of the user's own SOS, read by Gson from "EndDate", and carries it between
 * components as a Parcelable with that single string as its only content.
 */
package com.app.wayo.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The SOS the user has sent, active until EndDate ("yyyy-MM-dd'T'HH:mm:ss", UTC).
 */
public class ActiveSOS implements Parcelable {

    @SerializedName("EndDate")
    private String endDate;

    /**
     * Gson uses this constructor, and endDate stays null if the JSON has no "EndDate".
     */
    public ActiveSOS() {
    }

    public String getEndDate() {
        return endDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.endDate);
    }

    /**
     * Reads back the one string that writeToParcel wrote, and a null endDate comes back as null.
     */
    protected ActiveSOS(Parcel in) {
        this.endDate = in.readString();
    }

    public static final Parcelable.Creator<ActiveSOS> CREATOR = new Parcelable.Creator<ActiveSOS>() {
        @Override
        public ActiveSOS createFromParcel(Parcel source) {
            return new ActiveSOS(source);
        }

        @Override
        public ActiveSOS[] newArray(int size) {
            return new ActiveSOS[size];
        }
    };
}
