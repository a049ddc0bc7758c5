/*
 * Holds one user's last reported sample, with position, battery, speed, altitude, accuracy and
 * orientation, read by Gson from the JSON keys named in the annotations. Every field but userId
 * and orientation has a setter, so client code can overwrite a decoded sample. writeToParcel and
 * the Parcel constructor copy all nine fields in one fixed order so the object can pass between
 * Android components.
 */
package com.app.wayo.entities.httpResponse.positions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user's last known fix, as the server returns it; the date is "yyyy-MM-dd'T'HH:mm:ss" in UTC.
 */
public class LastPosition implements Parcelable {

    @SerializedName("UserId")
    private String userId;
    /**
     * Kept as the server's string; nothing in this class parses it.
     */
    @SerializedName("PositionDate")
    private String date;
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;
    /**
     * The only int reading among doubles; it is written with writeInt and read with readInt, and
     * the two calls must keep matching.
     */
    @SerializedName("Battery")
    private int battery;
    @SerializedName("Speed")
    private double speed;
    @SerializedName("Altitude")
    private double altitude;
    @SerializedName("Accuracy")
    private double accuracy;
    @SerializedName("Orientation")
    private double orientation;

    /**
     * Gson builds instances through this constructor; fields missing from the JSON stay null or
     * zero.
     */
    public LastPosition() {
    }

    public String getUserId() {
        return userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getOrientation() {
        return orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor exactly; one swapped pair, such as
        // battery and speed, shifts every later read and yields wrong values.
        dest.writeString(this.userId);
        dest.writeString(this.date);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.battery);
        dest.writeDouble(this.speed);
        dest.writeDouble(this.altitude);
        dest.writeDouble(this.accuracy);
        dest.writeDouble(this.orientation);
    }

    protected LastPosition(Parcel in) {
        // A null userId or date written above comes back as null here.
        this.userId = in.readString();
        this.date = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.battery = in.readInt();
        this.speed = in.readDouble();
        this.altitude = in.readDouble();
        this.accuracy = in.readDouble();
        this.orientation = in.readDouble();
    }

    /**
     * Android rebuilds instances through this public static CREATOR field.
     */
    public static final Parcelable.Creator<LastPosition> CREATOR = new Parcelable.Creator<LastPosition>() {
        @Override
        public LastPosition createFromParcel(Parcel source) {
            return new LastPosition(source);
        }

        @Override
        public LastPosition[] newArray(int size) {
            return new LastPosition[size];
        }
    };
}
