/*
 * Keeps two day counts for historical data, one labelled free and one not, as parsed from the
 * login reply, and makes them Parcelable. Both fields carry @Expose, so a Gson instance built to
 * skip unannotated fields still reads and writes them. A missing key leaves its count at 0.
 */
package com.app.wayo.entities.httpResponse.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FuncionalitiesConfiguration implements Parcelable {

    @SerializedName("FreeHistoricalDataDays")
    @Expose
    private int freeHistoricalDataDays;
    @SerializedName("HistoricalDataDays")
    @Expose
    private int historicalDataDays;

    public int getFreeHistoricalDataDays() {
        return freeHistoricalDataDays;
    }

    public void setFreeHistoricalDataDays(int freeHistoricalDataDays) {
        this.freeHistoricalDataDays = freeHistoricalDataDays;
    }

    public int getHistoricalDataDays() {
        return historicalDataDays;
    }

    public void setHistoricalDataDays(int historicalDataDays) {
        this.historicalDataDays = historicalDataDays;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The free count is written before the other one, and the Parcel constructor reads them
        // back in that same order.
        dest.writeInt(this.freeHistoricalDataDays);
        dest.writeInt(this.historicalDataDays);
    }

    public FuncionalitiesConfiguration() {
    }

    /**
     * Reached only through CREATOR, which Android calls with a Parcel positioned at the start of
     * this object's data.
     */
    protected FuncionalitiesConfiguration(Parcel in) {
        this.freeHistoricalDataDays = in.readInt();
        this.historicalDataDays = in.readInt();
    }

    public static final Parcelable.Creator<FuncionalitiesConfiguration> CREATOR = new Parcelable
            .Creator<FuncionalitiesConfiguration>() {
        @Override
        public FuncionalitiesConfiguration createFromParcel(Parcel source) {
            return new FuncionalitiesConfiguration(source);
        }

        @Override
        public FuncionalitiesConfiguration[] newArray(int size) {
            return new FuncionalitiesConfiguration[size];
        }
    };
}
