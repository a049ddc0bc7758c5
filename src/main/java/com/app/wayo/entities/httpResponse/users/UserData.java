/*
 * UserData holds one user's record, filled by Gson from the service JSON through the
 * @SerializedName keys, plus client-side fields such as distance, animation flags, address and
 * counters. It implements Parcelable so it can be passed between Android components. writeToParcel
 * writes every field and the Parcel constructor reads them back in exactly the same order. CREATOR
 * calls that constructor to rebuild instances. clone builds a partial copy for callers that only
 * need identity, position and address.
 */
package com.app.wayo.entities.httpResponse.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.wayo.entities.Alert;
import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserData implements Parcelable
{
    /**
     * Each annotated field is filled by Gson from the JSON key named in its annotation; fields
     * without one keep their Java defaults.
     */
    @SerializedName("UserId")
    private String id;
    @SerializedName("CountryCode")
    private int countryCode;
    @SerializedName("PhoneNumber")
    private String phone;
    @SerializedName("Name")
    private String name;
    @SerializedName("Email")
    private String email;
    @SerializedName("Status")
    private int status;
    @SerializedName("Visible")
    private boolean visible;
    @SerializedName("LastPosition")
    private LastPosition lastPosition;
    @SerializedName("AvatarURL")
    private String avatarUrl;
    @SerializedName("UnreadNotifications")
    private int unreadNotifications;
    @SerializedName("Credits")
    private int credits;
    @SerializedName("SelectedGroupId")
    private String selectedGroupId;
    @SerializedName("FacebookId")
    private String facebookId;
    @SerializedName("Platform")
    private String platform;
    @SerializedName("Alerts")
    private ArrayList<Alert> alerts;
    // Not defined in the service JSON
    double distance = -1.0;

    /**
     * Starts true, so every new instance (constructor, Gson or clone) begins with the loading flag
     * set until a caller clears it.
     */
    @Expose
    boolean loadingAnimation = true;

    @Expose
    boolean checkAnimation = false;

    @Expose
    boolean checkAnimationDone = false;

    /**
     * Counter that starts at zero; the class only stores it and carries it through the parcel, so
     * callers own any increment and reset.
     */
    @Expose
    int numberOfBadPositions = 0;

    /**
     * Defaults to an empty string rather than null, so clone and writeToParcel pass a non-null
     * address unless setAddress(null) was called.
     */
    String address = "";

    /**
     * Public and mutable like numberOfNullAddresses below, yet still written to and read from the
     * parcel.
     */
    public String previousImage = "";

    public int numberOfNullAddresses = 0;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    // Copies only the id, the coordinates of the last position and the address
    @Override
    public UserData clone() {


        UserData copy = new UserData();
        copy.setId(this.getId());

        // The copy always gets its own fresh LastPosition, even when the source has none, so
        // callers can read coordinates from a clone without a null check.
        copy.setLastPosition(new LastPosition());
        // If this.lastPosition is null, the getter chain throws, the exception is swallowed, and
        // the copy keeps an empty LastPosition with default coordinates. All fields other than id,
        // position and address stay at their defaults, for example distance is -1.0 and
        // loadingAnimation is true.
        try {
            copy.getLastPosition().setLatitude(this.getLastPosition().getLatitude());
            copy.getLastPosition().setLongitude(this.getLastPosition().getLongitude());
        }catch (NullPointerException ignored){}

        copy.setAddress(this.getAddress());
        return copy;
    }

    public UserData() {
    }

    /**
     * Leaves facebookId and alerts null and every client-side field at its default.
     */
    public UserData(String id, int countryCode, String phone, String name, String email, int status, boolean visible, LastPosition lastPosition, String avatarUrl, int unreadNotifications, int credits, String selectedGroupId, String platform){
        this.id = id;
        this.countryCode = countryCode;
        this.phone = phone;
        this.name = name;
        this.email = email;
        this.status = status;
        this.visible = visible;
        this.lastPosition = lastPosition;
        this.avatarUrl = avatarUrl;
        this.unreadNotifications = unreadNotifications;
        this.credits = credits;
        this.selectedGroupId = selectedGroupId;
        this.platform = platform;
    }

    /**
     * Read order must match writeToParcel field for field; swapping two reads of the same type
     * would silently mix values, and a type mismatch would misread the rest of the parcel.
     */
    protected UserData(Parcel in) {
        id = in.readString();
        countryCode = in.readInt();
        phone = in.readString();
        name = in.readString();
        email = in.readString();
        status = in.readInt();
        // Booleans travel as one byte; any non-zero byte reads back as true.
        visible = in.readByte() != 0;
        // LastPosition's class loader is passed so the nested Parcelable can be instantiated when
        // unparcelling.
        lastPosition = in.readParcelable(LastPosition.class.getClassLoader());
        avatarUrl = in.readString();
        unreadNotifications = in.readInt();
        credits = in.readInt();
        selectedGroupId = in.readString();
        facebookId = in.readString();
        platform = in.readString();
        // A null alerts list written by writeTypedList comes back as null, not as an empty list.
        alerts = in.createTypedArrayList(Alert.CREATOR);
        loadingAnimation = in.readByte() != 0;
        checkAnimation = in.readByte() != 0;
        checkAnimationDone = in.readByte() != 0;
        numberOfBadPositions = in.readInt();
        address = in.readString();
        previousImage = in.readString();
        numberOfNullAddresses = in.readInt();
        distance = in.readDouble();
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling UserData.
     */
    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public LastPosition getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(LastPosition lastPosition) {
        this.lastPosition = lastPosition;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getUnreadNotifications() {
        return unreadNotifications;
    }

    public void setUnreadNotifications(int unreadNotifications) {
        this.unreadNotifications = unreadNotifications;
    }

    public String getSelectedGroupId() {
        return selectedGroupId;
    }

    public void setSelectedGroupId(String selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
    }

    /**
     * Returns -1.0 until setDistance is called, because the JSON does not supply it.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Returns the live list, not a copy, and it may be null when the JSON had no alerts.
     */
    public ArrayList<Alert> getAlerts() {
        return alerts;
    }

    public void setAlerts(ArrayList<Alert> alerts) {
        this.alerts = alerts;
    }

    /**
     * Creates the list on first use, so adding works even when Gson or the constructor left alerts
     * null.
     */
    public void addAlert(Alert alert) {

        if (this.alerts == null) {
            this.alerts = new ArrayList<Alert>();
        }
        this.alerts.add(alert);
    }

    public boolean isLoadingAnimation() {
        return loadingAnimation;
    }

    public void setLoadingAnimation(boolean loadingAnimation) {
        this.loadingAnimation = loadingAnimation;
    }

    public boolean isCheckAnimation() {
        return checkAnimation;
    }

    public void setCheckAnimation(boolean checkAnimation) {
        this.checkAnimation = checkAnimation;
    }

    public boolean isCheckAnimationDone() {
        return checkAnimationDone;
    }

    public void setCheckAnimationDone(boolean checkAnimationDone) {
        this.checkAnimationDone = checkAnimationDone;
    }

    public int getNumberOfBadPositions() {
        return numberOfBadPositions;
    }

    public void setNumberOfBadPositions(int numberOfBadPositions) {
        this.numberOfBadPositions = numberOfBadPositions;
    }

    /**
     * Combines name and id, e.g. name "Sam" and id "u1" give "Sam(u1)"; a null field prints as
     * "null".
     */
    @Override
    public  String toString() {
        return this.name + "(" + this.id + ")";
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the parcel layout that the Parcel constructor depends on; a new
        // field must be added at the same position in both places.
        dest.writeString(id);
        dest.writeInt(countryCode);
        dest.writeString(phone);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeInt(status);
        dest.writeByte((byte) (visible ? 1 : 0));
        // flags is forwarded so LastPosition writes itself under the same parcel flags.
        dest.writeParcelable(lastPosition, flags);
        dest.writeString(avatarUrl);
        dest.writeInt(unreadNotifications);
        dest.writeInt(credits);
        dest.writeString(selectedGroupId);
        dest.writeString(facebookId);
        dest.writeString(platform);
        dest.writeTypedList(alerts);
        dest.writeByte((byte) (loadingAnimation ? 1 : 0));
        dest.writeByte((byte) (checkAnimation ? 1 : 0));
        dest.writeByte((byte) (checkAnimationDone ? 1 : 0));
        dest.writeInt(numberOfBadPositions);
        dest.writeString(address);
        dest.writeString(previousImage);
        dest.writeInt(numberOfNullAddresses);
        // Written last, matching the final read in the Parcel constructor.
        dest.writeDouble(distance);
    }
}
