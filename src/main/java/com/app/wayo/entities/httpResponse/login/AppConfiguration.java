/*
 * Carries four integer interval settings read from the login reply's JSON, and lets them travel
 * between Android components as a Parcelable. Gson fills the fields by their serialized names, and
 * the no-argument constructor serves both Gson and callers. writeToParcel and the protected Parcel
 * constructor must stay in step, because a Parcel holds no field names and matches values only by
 * position. CREATOR is the hook Android uses to rebuild instances from a Parcel.
 */
package com.app.wayo.entities.httpResponse.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppConfiguration implements Parcelable {

    /**
     * A key missing from the JSON leaves its field at the int default of 0. This class fixes no
     * unit for any interval.
     */
    @SerializedName("GpsInterval")
    int gpsInterval;
    @SerializedName("GpsSendInterval")
    int gpsSendInterval;
    @SerializedName("UpdatePositionsInterval")
    int updatePositionsInterval;
    @SerializedName("WakeLockInterval")
    int wakeLockInterval;

    public AppConfiguration() {

    }

    public AppConfiguration(int gpsInterval, int gpsSendInterval, int updatePositionsInterval, int
            wakeLockInterval) {
        this.gpsInterval = gpsInterval;
        this.gpsSendInterval = gpsSendInterval;
        this.updatePositionsInterval = updatePositionsInterval;
        this.wakeLockInterval = wakeLockInterval;
    }

    public int getGpsInterval() {
        return gpsInterval;
    }

    public void setGpsInterval(int gpsInterval) {
        this.gpsInterval = gpsInterval;
    }

    public int getGpsSendInterval() {
        return gpsSendInterval;
    }

    public void setGpsSendInterval(int gpsSendInterval) {
        this.gpsSendInterval = gpsSendInterval;
    }

    public int getUpdatePositionsInterval() {
        return updatePositionsInterval;
    }

    public void setUpdatePositionsInterval(int updatePositionsInterval) {
        this.updatePositionsInterval = updatePositionsInterval;
    }

    public int getWakeLockInterval() {
        return wakeLockInterval;
    }

    public void setWakeLockInterval(int wakeLockInterval) {
        this.wakeLockInterval = wakeLockInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is gpsInterval, gpsSendInterval, updatePositionsInterval, wakeLockInterval.
        // A new field must be appended here and in the Parcel constructor at the same position.
        dest.writeInt(this.gpsInterval);
        dest.writeInt(this.gpsSendInterval);
        dest.writeInt(this.updatePositionsInterval);
        dest.writeInt(this.wakeLockInterval);
    }

    /**
     * Reads the four ints in exactly the order writeToParcel wrote them. Swapping two of these
     * lines would silently exchange their values instead of failing.
     */
    protected AppConfiguration(Parcel in) {
        this.gpsInterval = in.readInt();
        this.gpsSendInterval = in.readInt();
        this.updatePositionsInterval = in.readInt();
        this.wakeLockInterval = in.readInt();
    }

    public static final Parcelable.Creator<AppConfiguration> CREATOR = new Parcelable
            .Creator<AppConfiguration>() {
        @Override
        public AppConfiguration createFromParcel(Parcel source) {
            return new AppConfiguration(source);
        }

        @Override
        public AppConfiguration[] newArray(int size) {
            return new AppConfiguration[size];
        }
    };
}
