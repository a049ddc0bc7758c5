/*
 * Wires the home screen's navigation drawer. The constructor looks up the drawer's views inside
 * the given parent view and registers itself as the click listener on the menu entries. onClick
 * turns each tap into a call on the host's OnChangeNav callback. Entries that need a selected
 * group ask the host for its no-group popup when the shared login data has none, and entries tied
 * to a premium flag open the host's premium popup for non-premium users. populateGroup,
 * populateUserData and updateUnreadNotifications are called from outside to fill in the header
 * texts, avatar and unread badge.
 */
package com.app.wayo.screens.home.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.entities.httpResponse.login.PremiumFunctionalities;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.notifictions.NotificationsActivity;
import com.app.wayo.screens.places.PlacesActivity;
import com.app.wayo.screens.profile.EditProfileActivity;
import com.app.wayo.screens.searchgroup.SearchGroupsActivity;
import com.app.wayo.screens.settings.SettingsActivity;
import com.app.wayo.screens.sharedposition.SharePositionActivity;
import com.app.wayo.screens.sosconfig.SosSettingsActivity;
import com.app.wayo.screens.subscription.SubscriptionActivity;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * Holds only view references and the login data read at construction, with no navigation state of
 * its own, so each tap is decided from the current values in globalData.
 */
public class DrawerController implements View.OnClickListener{
    private Context context;
    private Activity activity;
    /**
     * Fetched once from GlobalDataManager in the constructor; onClick reads the selected group and
     * the premium flags through this same reference on every tap.
     */
    private LoginRegisterResponse globalData;
    /**
     * Implemented by the host activity; every navigation target is handed to it rather than
     * started here.
     */
    private OnChangeNav callback;
    // Views
    private RelativeLayout editProfileRL;
    private ImageView profileImageIV;
    private TextView userNameTV, groupNameTV, groupMembersTV, versionTV;
    private FrameLayout placesLayout, chatLayout, groupLayout,
            sharePositionLayout, searchLayout, alertsLayout;
    private LinearLayout unreadNotificationsLayout;
    private TextView unreadNotificationsText;
    private FrameLayout wayoGpsLayout, creditsLayout, sosLayout, settingsLayout;


    /**
     * The activity must be an ActivityHome, because the premium branches in onClick cast it to
     * that type. parentView must contain every id that gets a listener below, otherwise
     * findViewById returns null and the setOnClickListener call throws.
     */
    public DrawerController(Activity activity, View parentView, OnChangeNav callback) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.callback = callback;
        globalData = GlobalDataManager.getInstance(context).getGlobalData();

        // Finding component references
        editProfileRL = (RelativeLayout) parentView.findViewById(R.id.nav_edit_profile);
        profileImageIV = (ImageView) parentView.findViewById(R.id.navigation_drawer_user_image);
        userNameTV = (TextView) parentView.findViewById(R.id.navigation_drawer_user_name);
        groupNameTV = (TextView) parentView.findViewById(R.id.navigation_drawer_group_name);
        groupMembersTV = (TextView) parentView.findViewById(R.id.navigation_drawer_group_members_number);
        versionTV = (TextView) parentView.findViewById(R.id.navigation_drawer_group_version_number);
        placesLayout = (FrameLayout) parentView.findViewById(R.id.nav_places);
        chatLayout = (FrameLayout) parentView.findViewById(R.id.nav_chat);
        groupLayout = (FrameLayout) parentView.findViewById(R.id.nav_group);
        sharePositionLayout = (FrameLayout) parentView.findViewById(R.id.nav_share_position);
        searchLayout = (FrameLayout) parentView.findViewById(R.id.nav_search);
        alertsLayout = (FrameLayout) parentView.findViewById(R.id.nav_alerts);
        unreadNotificationsLayout = (LinearLayout) parentView.findViewById(R.id.notifications_layout);
        unreadNotificationsText = (TextView) parentView.findViewById(R.id.notifications_number);
        wayoGpsLayout = (FrameLayout) parentView.findViewById(R.id.nav_wayogps);
        creditsLayout = (FrameLayout) parentView.findViewById(R.id.nav_credits);
        sosLayout = (FrameLayout) parentView.findViewById(R.id.nav_sos);
        settingsLayout = (FrameLayout) parentView.findViewById(R.id.nav_settings);

        // Adding onClick Listeners to views
        editProfileRL.setOnClickListener(this);
        placesLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        sharePositionLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        alertsLayout.setOnClickListener(this);
        wayoGpsLayout.setOnClickListener(this);
        creditsLayout.setOnClickListener(this);
        sosLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Permission flags are read on each tap rather than cached, so changes to the fields of
        // globalData after construction take effect at the next click.
        PremiumFunctionalities permission = globalData.getPremiumFunctionalities();
        boolean sosRP = permission.isSOS();
        boolean chatRP = permission.isCHAT();
        boolean crashRP = permission.isCRASHDETECTION();
        boolean historicRP = permission.isHISTORICAL();
        boolean placesRP = permission.isPLACES();
        boolean publicGroupRP = permission.isPUBLICGROUPS();
        boolean sharedLinkPosRP = permission.isSHAREDLINKPOSITION();
        boolean premium = globalData.isPremium();

        switch(v.getId()) {
            case R.id.nav_edit_profile: {
                // The request codes are the host's own, so its result handling matches them.
                callback.onChangeNavForResult(ActivityHome.EDIT_PROFILE_REQUEST, EditProfileActivity.class);
                break;
            }
            case R.id.nav_places: {
                // Places needs a selected group; without one the host shows its no-group popup
                // instead of navigating.
                if (globalData.getSelectedGroup() != null) {
                    // Starting Places Activity
                    callback.onChangeNavForResult(ActivityHome.PLACE_ACTIVITY_REQUEST, PlacesActivity.class);
                } else {
                    callback.showNoGroupPopup();
                }
                break;
            }
            case R.id.nav_chat: {
                if (globalData.getSelectedGroup() == null) {
                    callback.showNoGroupPopup();
                }
                break;
            }
            case R.id.nav_group: {
                // The extra group panel also needs a selected group and is opened by the host
                // through its own callback rather than as an activity.
                if (globalData.getSelectedGroup() != null) {
                    // Opening Extra Group Settings
                    callback.onChangeNavExtraGroup();

                } else {
                    callback.showNoGroupPopup();
                }
                break;
            }
            case R.id.nav_share_position: {
                // A set shared-link flag on a non-premium user shows the premium popup; premium
                // users, or anyone when the flag is clear, go to the share screen. For example,
                // flag true with premium false gives the popup, while flag true with premium true
                // opens the activity for a result.
                if(sharedLinkPosRP && !premium) {
                    ((ActivityHome)activity).showPremiumPop();
                } else {
                    callback.onChangeNavForResult(ActivityHome.SHARE_POSITION_LINK_REQUEST, SharePositionActivity.class);
                }
                break;
            }
            case R.id.nav_search: {
                callback.onChangeNav(SearchGroupsActivity.class);
                break;
            }
            // Clears the unread badge before opening notifications, so it is already hidden when
            // the user comes back to the drawer.
            case R.id.nav_alerts: {
                // Updating views
                updateUnreadNotifications(0);
                callback.onChangeNav(NotificationsActivity.class);
                break;
            }
            case R.id.nav_credits: {
                callback.onChangeNav(SubscriptionActivity.class);
                break;
            }
            case R.id.nav_sos: {
                // SOS checks the group first and the premium flag second, so a user with no group
                // sees the no-group popup even when the premium popup would also apply.
                if (globalData.getSelectedGroup() != null) {
                    if(sosRP && !premium) {
                        ((ActivityHome)activity).showPremiumPop();
                    } else {
                        callback.onChangeNav(SosSettingsActivity.class);
                    }
                } else {
                    callback.showNoGroupPopup();
                }
                break;
            }
            case R.id.nav_settings: {
                callback.onChangeNav(SettingsActivity.class);
                break;
            }
            default: {
                break;
            }
        }
    }


    /**
     * A null group leaves the previous name and member count on screen. Otherwise the count is
     * wrapped in parentheses, so a members value of 5 shows as (5).
     */
    public void populateGroup(GroupInfoData selectedGroup) {
        if(selectedGroup != null) {
            groupNameTV.setText(selectedGroup.getName());
            groupMembersTV.setText("(" + selectedGroup.getMembers() + ")");
        }
    }

    /**
     * The displayed name falls back to the phone number when the name is null or empty, so an
     * empty name shows the phone instead. A NullPointerException anywhere, including a null
     * myData, is printed and ends the method, so the later steps such as the avatar load and badge
     * update are skipped.
     */
    public void populateUserData(UserData myData) {
        try {
            userNameTV.setText(
                    StringUtils.isEmptyOrNull(myData.getName())
                            ? myData.getPhone()
                            : myData.getName()
            );
            // Picasso loads the avatar URL into the image view asynchronously, so the call returns
            // before the image appears.
            Picasso.with(activity.getApplicationContext()).load(myData.getAvatarUrl()).into(profileImageIV);
            // Unread notifications
            updateUnreadNotifications(myData.getUnreadNotifications());
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only zero hides the badge; every other value, negatives included, shows it with the number
     * as text, so 3 shows "3".
     */
    public void updateUnreadNotifications(int unreadNotifications) {
        if(unreadNotifications == 0) {
            unreadNotificationsLayout.setVisibility(View.GONE);
        } else {
            unreadNotificationsLayout.setVisibility(View.VISIBLE);
            unreadNotificationsText.setText(String.valueOf(unreadNotifications));
        }
    }

    /**
     * Implemented by the host so the drawer never starts activities itself: plain navigation,
     * navigation expecting a result under a request code, opening the extra group panel, and the
     * no-group popup.
     */
    public interface OnChangeNav {
        void onChangeNav(Class<?> activityClass);
        void onChangeNavForResult(int requestCode, Class<?> activityClass);
        void onChangeNavExtraGroup();
        void showNoGroupPopup();
    }


}
