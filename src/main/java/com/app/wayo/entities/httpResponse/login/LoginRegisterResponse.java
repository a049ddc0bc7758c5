/*
 * Models the whole reply returned on login or registration, gathering the user's session, groups,
 * feature flags, configuration and SOS state into one object that Gson fills from JSON. The object
 * is Parcelable, so it can be handed between Android components as a whole. writeToParcel flattens
 * every field in a fixed sequence, and the protected Parcel constructor reads that same sequence
 * back; this matching order is the rule the class depends on. Nested objects go through their own
 * Parcelable code, and lists go through each element type's CREATOR.
 */
package com.app.wayo.entities.httpResponse.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.wayo.entities.ActiveSOS;
import com.app.wayo.entities.ActiveUserSOS;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.shareposition.SharePositionLinkResponse;
import com.app.wayo.entities.httpResponse.users.SOSContact;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginRegisterResponse implements Parcelable {
    @SerializedName("AuthToken")
    private String token;
    @SerializedName("Password")
    private String password;
    @SerializedName("User")
    private UserData user;
    @SerializedName("SelectedGroup")
    private GroupInfoData selectedGroup;
    @SerializedName("Groups")
    List<GroupInfoData> groups;
    @SerializedName("ActiveLink")
    private SharePositionLinkResponse activeLink;
    @SerializedName("FuncionalitiesConfiguration")
    private FuncionalitiesConfiguration funcionalitiesConfiguration;
    @SerializedName("PremiumFunctionalities")
    private PremiumFunctionalities premiumFunctionalities;
    /**
     * A missing "Premium" key leaves this false. The flag is set independently of
     * premiumFunctionalities, which can still be null.
     */
    @SerializedName("Premium")
    private boolean premium;
    @SerializedName("InfoSubscription")
    private InfoSubscription infoSubscription;
    @SerializedName("AppConfiguration")
    private AppConfiguration appConfiguration;
    @SerializedName("ActiveSOS")
    ActiveSOS activeSOS;
    @SerializedName("ContactsInSOS")
    List<ActiveUserSOS> contactsInSOS;
    /**
     * The JSON key "SOSContacts" maps to contactsToSendSOS, while "ContactsInSOS" maps to
     * contactsInSOS. The two lists hold different element types.
     */
    @SerializedName("SOSContacts")
    List<SOSContact> contactsToSendSOS;

    public LoginRegisterResponse() {

    }

    /**
     * Sets only the token, password, user and premium flag. Every other field stays null, so an
     * object built this way has no groups, configuration or SOS data.
     */
    public LoginRegisterResponse(String token, String password, UserData user, boolean premium) {
        this.token = token;
        this.password = password;
        this.user = user;
        this.premium = premium;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public GroupInfoData getSelectedGroup() {
        return selectedGroup;
    }

    public void setSelectedGroup(GroupInfoData selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public SharePositionLinkResponse getActiveLink() {
        return activeLink;
    }

    public void setActiveLink(SharePositionLinkResponse activeLink) {
        this.activeLink = activeLink;
    }

    public FuncionalitiesConfiguration getFuncionalitiesConfiguration() {
        return funcionalitiesConfiguration;
    }

    public void setFuncionalitiesConfiguration(FuncionalitiesConfiguration
                                                       funcionalitiesConfiguration) {
        this.funcionalitiesConfiguration = funcionalitiesConfiguration;
    }

    public PremiumFunctionalities getPremiumFunctionalities() {
        return premiumFunctionalities;
    }

    public void setPremiumFunctionalities(PremiumFunctionalities premiumFunctionalities) {
        this.premiumFunctionalities = premiumFunctionalities;
    }

    public List<GroupInfoData> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupInfoData> groups) {
        this.groups = groups;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public InfoSubscription getInfoSubscription() {
        return infoSubscription;
    }

    public void setInfoSubscription(InfoSubscription infoSubscription) {
        this.infoSubscription = infoSubscription;
    }

    public ActiveSOS getActiveSOS() {
        return activeSOS;
    }

    public void setActiveSOS(ActiveSOS activeSOS) {
        this.activeSOS = activeSOS;
    }

    public List<ActiveUserSOS> getContactsInSOS() {
        return contactsInSOS;
    }

    public void setContactsInSOS(List<ActiveUserSOS> contactsInSOS) {
        this.contactsInSOS = contactsInSOS;
    }

    public List<SOSContact> getContactsToSendSOS() {
        return contactsToSendSOS;
    }

    public void setContactsToSendSOS(List<SOSContact> contactsToSendSOS) {
        this.contactsToSendSOS = contactsToSendSOS;
    }

    public AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    public void setAppConfiguration(AppConfiguration appConfiguration) {
        this.appConfiguration = appConfiguration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is two strings, eight nested parcelables and three typed lists, with one
        // byte for premium among them. The Parcel constructor mirrors this exact order.
        dest.writeString(this.token);
        dest.writeString(this.password);
        // writeParcelable records the object's class name, or a null marker when the field is
        // null, so a missing user or group round-trips as null.
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.selectedGroup, flags);
        // writeTypedList writes element contents without class names, so the reader must name the
        // element CREATOR. A null list is written as a length of -1, which createTypedArrayList
        // turns back into null.
        dest.writeTypedList(this.groups);
        dest.writeParcelable(this.activeLink, flags);
        dest.writeParcelable(this.funcionalitiesConfiguration, flags);
        dest.writeParcelable(this.premiumFunctionalities, flags);
        // The boolean goes into the Parcel as one byte, 1 for true and 0 for false.
        dest.writeByte(this.premium ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.infoSubscription, flags);
        dest.writeParcelable(this.appConfiguration, flags);
        dest.writeParcelable(this.activeSOS, flags);
        dest.writeTypedList(this.contactsInSOS);
        dest.writeTypedList(this.contactsToSendSOS);
    }

    protected LoginRegisterResponse(Parcel in) {
        this.token = in.readString();
        this.password = in.readString();
        // Each readParcelable passes the class loader of the declared type, which the Parcel needs
        // in order to instantiate the class name that writeParcelable stored.
        this.user = in.readParcelable(UserData.class.getClassLoader());
        this.selectedGroup = in.readParcelable(GroupInfoData.class.getClassLoader());
        this.groups = in.createTypedArrayList(GroupInfoData.CREATOR);
        this.activeLink = in.readParcelable(SharePositionLinkResponse.class.getClassLoader());
        this.funcionalitiesConfiguration = in.readParcelable(FuncionalitiesConfiguration.class
                .getClassLoader());
        this.premiumFunctionalities = in.readParcelable(PremiumFunctionalities.class.getClassLoader
                ());
        // Reads the premium byte in the same slot where writeToParcel placed it, between
        // premiumFunctionalities and infoSubscription. Moving either side shifts every later
        // field. Any nonzero byte reads as true.
        this.premium = in.readByte() != 0;
        this.infoSubscription = in.readParcelable(InfoSubscription.class.getClassLoader());
        this.appConfiguration = in.readParcelable(AppConfiguration.class.getClassLoader());
        this.activeSOS = in.readParcelable(ActiveSOS.class.getClassLoader());
        this.contactsInSOS = in.createTypedArrayList(ActiveUserSOS.CREATOR);
        this.contactsToSendSOS = in.createTypedArrayList(SOSContact.CREATOR);
    }

    public static final Parcelable.Creator<LoginRegisterResponse> CREATOR = new Parcelable
            .Creator<LoginRegisterResponse>() {
        @Override
        public LoginRegisterResponse createFromParcel(Parcel source) {
            return new LoginRegisterResponse(source);
        }

        @Override
        public LoginRegisterResponse[] newArray(int size) {
            return new LoginRegisterResponse[size];
        }
    };
}
