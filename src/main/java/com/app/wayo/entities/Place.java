/*
 * Describes a place of a group with its position, radius, address and owning user, filled by Gson
 * from JSON or built in code. Its alert is set from outside by pairing alerts with places. As a
 * Parcelable it writes the JSON fields and then the alert, so the pairing survives passing a place
 * between components. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.app.wayo.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A geofenced place of a group, with its radius in metres. The alert is a client-side link,
 * filled by matching the user's alerts with the places, and is not part of the JSON.
 */
public class Place implements Parcelable {

    @SerializedName("PlaceId")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Address")
    private String address;
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;
    @SerializedName("Radius")
    private int radius;
    @SerializedName("UserId")
    private String userId;

    /**
     * Marked transient, so Gson neither reads nor writes it, but writeToParcel still carries it.
     */
    private transient Alert alert;

    public Place() {
    }

    /**
     * Builds a place in code; userId and alert stay null until their setters are called.
     */
    public Place(String id, String name, String address, double latitude, double longitude, int radius) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.radius);
        dest.writeString(this.userId);
        // writeParcelable records the Alert's class name before its fields, and a null alert is
        // written as null.
        dest.writeParcelable(this.alert, flags);
    }

    /**
     * The reads follow writeToParcel exactly, and the doubles and int come back unchanged.
     */
    protected Place(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.radius = in.readInt();
        this.userId = in.readString();
        // Alert's class loader is passed so readParcelable can find the class it recorded; a null
        // alert comes back as null.
        this.alert = in.readParcelable(Alert.class.getClassLoader());
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
