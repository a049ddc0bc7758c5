/*
 * Coordinates the bottom sheets on the home map screen so that one sheet at a time is shown: the
 * users list, a user's detail, the own detail, the history, a place or the sensor list. The users
 * list controller is built in the constructor; the others are built from view ids on their first
 * open call and then reused. Each open call fills its controller with data, runs
 * animateBottomSheets to slide the shown sheet out and the new one in, and then points
 * currentBehaviour at the new sheet. The current field names the shown sheet and routes every
 * update call; it changes only when a swap finishes. A state callback shared by all sheets moves
 * the camera and tracks expansion, so setCameraController must be called before any sheet settles.
 */
package com.app.wayo.screens.home.controllers;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.controllers.CameraController;
import com.app.wayo.entities.Place;
import com.app.wayo.entities.httpResponse.historic.HistoricalPosition;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.events.UpdateAddressEvent;
import com.app.wayo.screens.home.bottomSheets.HistoricBottomSheetController;
import com.app.wayo.screens.home.bottomSheets.MySelfBottomSheetController;
import com.app.wayo.screens.home.bottomSheets.PlaceBottomSheetController;
import com.app.wayo.screens.home.bottomSheets.SensorBottomSheetController;
import com.app.wayo.screens.home.bottomSheets.UserDetailBottomSheetController;
import com.app.wayo.screens.home.bottomSheets.UsersListBottomSheetController;
import com.app.wayo.utils.GlobalDataManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetController {

    /**
     * Last expanded or collapsed state reported by any sheet's callback. All sheets share it, so
     * moving between sheets does not reset it. It starts at 0, which matches neither
     * STATE_EXPANDED nor STATE_COLLAPSED, so the first expand or collapse always moves the camera.
     */
    private int previousBottomSheetState;
    /**
     * Sheet that is on screen. It is set to the target only when a swap finishes, or at once when
     * nothing was shown. During a slide-out it still names the old sheet, so update calls keep
     * going to that sheet.
     */
    private BottomSheetType current;
    /**
     * Behaviour that collapseBottomSheet and animateBottomSheets collapse. The open methods
     * reassign it after animateBottomSheets returns, and hideBottomSheet leaves it on the sheet
     * that was hidden.
     */
    private BottomSheetBehavior currentBehaviour;

    /**
     * Built in the constructor, so it is non-null afterwards; the other five controllers stay null
     * until their open method first runs.
     */
    private UsersListBottomSheetController usersListController;
    private UserDetailBottomSheetController userDetailController;
    private MySelfBottomSheetController mySelfController;
    private HistoricBottomSheetController historicController;
    private PlaceBottomSheetController placeController;
    private SensorBottomSheetController sensorController;

    private Context context;
    private View view;

    private BottomSheetListener bottomSheetCallback;
    private UserListBottomSheetListener usersListCallback;
    private MySelfBottomSheetListener mySelfDetailCallback;
    private UserDetailBottomSheetListener userDetailCallback;
    private HistoricBottomSheetListener historicCallback;
    private PlaceBottomSheetListener placeCallback;

    private GoogleMap map;
    private CameraController cameraController;
    private LoginRegisterResponse globalData;

    /**
     * One out animation and one in animation serve every sheet, and one run may drive a sheet
     * together with the add-user button or the km badge. The out animation's listener is replaced
     * on each animateBottomSheets call, so only the latest swap runs when it ends.
     */
    private Animation animOutBottomSheet;
    private Animation animInBottomSheet;

    /**
     * Distance badge, shown with the user and own detail sheets and hidden for all others.
     */
    private LinearLayout kmLayout;
    private ImageButton floatingButtonAddUser;
    /**
     * Mirrors the last expanded or collapsed report from whichever sheet sent it; dragging and
     * settling leave it unchanged.
     */
    private boolean bottomSheetWasExpanded = false;

    /**
     * Loads the animations and shared views, wires the invite button, stores the callbacks, then
     * builds the users list sheet and marks it current. The lazy open methods read the stored
     * callback fields when they build their controllers.
     */
    public BottomSheetController(Context context, View view,
                                 final BottomSheetListener callbackBottomSheet,
                                 UserListBottomSheetListener callbackUsersList,
                                 MySelfBottomSheetListener callbackMySelfDetail,
                                 UserDetailBottomSheetListener callbackUserDetail,
                                 HistoricBottomSheetListener callbackHistoric,
                                 PlaceBottomSheetListener callbackPlace) {
        this.context = context;
        this.view = view;
        // Held for the premium check in openHistoricBottomSheet.
        globalData = GlobalDataManager.getInstance(context).getGlobalData();

        animOutBottomSheet = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_sheet);
        animInBottomSheet = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom_sheet);
        kmLayout = (LinearLayout) view.findViewById(R.id.km_layout);
        floatingButtonAddUser = (ImageButton) view.findViewById(R.id.floating_button_add_user);
        floatingButtonAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards taps on the add-user button, which animateBottomSheets makes visible
                // only for the users list.
                callbackBottomSheet.onInviteUserClick();
            }
        });

        bottomSheetCallback  = callbackBottomSheet;
        usersListCallback = callbackUsersList;
        mySelfDetailCallback = callbackMySelfDetail;
        userDetailCallback = callbackUserDetail;
        historicCallback = callbackHistoric;
        placeCallback = callbackPlace;

        // Only the users list is built here; the argument is the same listener just stored in
        // usersListCallback.
        initBottomSheetControllers(usersListCallback);

        current = BottomSheetType.USERS_LIST;
        // Starting state: the list counts as shown, and collapse calls act on its behaviour.
        currentBehaviour = usersListController.getBehaviour();
    }

    private void initBottomSheetControllers(UserListBottomSheetListener callbackUsersList) {
        usersListController = new UsersListBottomSheetController.Builder(context)
                .layout((LinearLayout) view.findViewById(R.id.users_list_bottom_sheet_layout))
                .recyclerView((RecyclerView) view.findViewById(R.id.users_list))
                .callback(callbackUsersList)
                .build();
        // Each sheet gets its own BottomSheetStateChanged, but all of them write the shared
        // previousBottomSheetState and bottomSheetWasExpanded.
        usersListController.getBehaviour().setBottomSheetCallback(new BottomSheetStateChanged());
    }

    public void setInitialUsersListData(ArrayList<UserData> data) {
        // Also accepted in NOTHING, so the list already has data when it is shown again after
        // being hidden. While any detail sheet is current the data is dropped.
        if(current == BottomSheetType.USERS_LIST ||
                current == BottomSheetType.NOTHING) {
            usersListController.setData(data);
        }
    }

    /**
     * Routes a new own position: the list refreshes its own row, the own detail sheet takes only
     * battery and speed, and the other sheets ignore it.
     */
    public void updateMyPosition(LastPosition location) {
        if(current == BottomSheetType.USERS_LIST) {
            usersListController.updateMyPosition(location);
        }else if(current == BottomSheetType.DETAIL_MYSELF){
            mySelfController.updateBattery(location.getBattery());
            mySelfController.updateSpeed(location.getSpeed());
        }
    }

    public void updateMyAvatar(String avatarUrl) {
        if(current == BottomSheetType.USERS_LIST) {
            usersListController.updateMyAvatar(avatarUrl);
        }
    }

    /**
     * The own detail sheet receives the flag. The list receives no flag, only a redraw of its own
     * row.
     */
    public void updateMyVisibility(boolean visible) {
        if(current == BottomSheetType.DETAIL_MYSELF) {
            mySelfController.updateVisibility(visible);
        }else if(current == BottomSheetType.USERS_LIST){
            usersListController.updateMyRow();
        }
    }

    /**
     * A single user goes to the user detail sheet and a list goes to the users list; each overload
     * drops its data when a different sheet is current.
     */
    public void updateData(UserData user) {
        if(current == BottomSheetType.DETAIL_USER) {
            userDetailController.updateUser(user);
        }
    }

    public void updateData(ArrayList<UserData> positions) {
        if(current == BottomSheetType.USERS_LIST) {
            usersListController.updateData(positions);
        }
    }

    /**
     * The list takes the whole event, while the two detail sheets take only its address string.
     */
    public void updateAddress(UpdateAddressEvent data) {
        if(current == BottomSheetType.USERS_LIST) {
            usersListController.updateAddress(data);
        }else if(current == BottomSheetType.DETAIL_MYSELF){
            mySelfController.updateAddress(data.getAddress());
        }else if(current == BottomSheetType.DETAIL_USER){
            userDetailController.updateAddress(data.getAddress());
        }
    }

    public void notifyList() {
        if(current == BottomSheetType.USERS_LIST) {
            usersListController.notifyList();
        }
    }

    /**
     * The list controller hears every map click, even while another sheet is shown. Any other
     * state, NOTHING included, then swaps back to the list.
     */
    public void onMapClick(){
        usersListController.onMapClick();
        if(current != BottomSheetType.USERS_LIST){
            openUsersList();
        }
    }

    public void updateRouteTimes(LatLng from, LatLng to){
        if(current == BottomSheetType.DETAIL_USER){
            userDetailController.updateRouteTimes(from, to);
        }
    }

    public void openUsersList() {
        if(usersListController != null){
            animateBottomSheets(BottomSheetType.USERS_LIST,  null);
            currentBehaviour = usersListController.getBehaviour();
        }
    }

    /**
     * The first call builds the detail controller and anchors the km badge to this sheet; later
     * calls reuse it. A non-null callback runs 350 ms after the swap to this sheet ends.
     */
    public void openUserDetailBottomSheet(UserData user, LatLng mySelfPosition, ArrayList<Place> placesList, BottomSheetAnimateListener callback){
        if (userDetailController == null){
            userDetailController = new UserDetailBottomSheetController.Builder(context)
                    .layout((LinearLayout) view.findViewById(R.id.detail_bottom_sheet_layout))
                    .deviceImage((ImageView) view.findViewById(R.id.map_detail_bottom_sheet_device_image))
                    .distanceText((TextView) view.findViewById(R.id.user_distance))
                    .batteryImage((ImageView) view.findViewById(R.id.user_battery_image))
                    .batteryText((TextView) view.findViewById(R.id.user_battery_text))
                    .addressText((TextView) view.findViewById(R.id.user_address))
                    .callLayout((LinearLayout) view.findViewById(R.id.map_detail_bottom_sheet_call))
                    .centerLayout((LinearLayout) view.findViewById(R.id.map_detail_bottom_sheet_center))
                    .historicLayout((LinearLayout) view.findViewById(R.id.map_detail_bottom_sheet_historic))
                    .carLayout((LinearLayout) view.findViewById(R.id.map_detail_bottom_sheet_car_nav))
                    .carText((TextView) view.findViewById(R.id.map_detail_bottom_sheet_list_navigation_car_time))
                    .bikeLayout((LinearLayout) view.findViewById(R.id.map_detail_bottom_sheet_bike_nav))
                    .bikeText((TextView) view.findViewById(R.id.map_detail_bottom_sheet_list_navigation_bike_time))
                    .walkLayout((LinearLayout) view.findViewById(R.id.map_detail_bottom_sheet_walk_nav))
                    .walkText((TextView) view.findViewById(R.id.map_detail_bottom_sheet_list_navigation_walk_time))
                    .kmText((TextView) view.findViewById(R.id.km_layout_text))
                    .linearLayoutKm((LinearLayout) view.findViewById(R.id.km_layout))
                    .alertList((RecyclerView) view.findViewById(R.id.map_detail_bottom_sheet_alert_list))
                    .callback(userDetailCallback)
                    .build();

            // Finds the same km_layout view as the field and sets its CoordinatorLayout anchor to
            // the detail sheet, so the badge follows that sheet. The anchor is set only when this
            // controller is first built.
            LinearLayout kmLayout = (LinearLayout) view.findViewById(R.id.km_layout);
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) kmLayout.getLayoutParams();
            p.setAnchorId(R.id.detail_bottom_sheet_layout);
            kmLayout.setLayoutParams(p);
            userDetailController.getBehaviour().setBottomSheetCallback(new BottomSheetStateChanged());
        }

        // Data is set before the swap, so the sheet is already filled when it slides in.
        userDetailController.setUser(user, mySelfPosition, placesList);
        animateBottomSheets(BottomSheetType.DETAIL_USER,  callback);
        currentBehaviour = userDetailController.getBehaviour();
    }

    /**
     * The flag feeds the sheet's hide-position control. As with the user detail sheet, the km
     * badge is anchored to this sheet only on first build.
     */
    public void openMySelfBottomSheet(boolean visibility) {
        if(mySelfController == null){
            mySelfController = new MySelfBottomSheetController.Builder(context)
                    .layout((LinearLayout) view.findViewById(R.id.myself_bottom_sheet_layout))
                    .batteryText((TextView) view.findViewById(R.id.myself_battery))
                    .batteryImage((ImageView) view.findViewById(R.id.myself_battery_image))
                    .addressText((TextView) view.findViewById(R.id.myself_address))
                    .visibilityLayout((LinearLayout) view.findViewById(R.id.map_myself_bottom_sheet_hide_position))
                    .visibilityImage((ImageView) view.findViewById(R.id.map_myself_bottom_sheet_hide_image))
                    .visibilityText((TextView) view.findViewById(R.id.map_myself_bottom_sheet_hide_text))
                    .addPlaceLayout((LinearLayout) view.findViewById(R.id.map_myself_bottom_sheet_add_place))
                    .historicLayout((LinearLayout) view.findViewById(R.id.map_myself_bottom_sheet_historic))
                    .linearLayoutKm((LinearLayout) view.findViewById(R.id.km_layout))
                    .kmText((TextView) view.findViewById(R.id.km_layout_text))
                    .callback(mySelfDetailCallback)
                    .build();

            LinearLayout kmLayout = (LinearLayout) view.findViewById(R.id.km_layout);
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) kmLayout.getLayoutParams();
            p.setAnchorId(R.id.myself_bottom_sheet_layout);
            kmLayout.setLayoutParams(p);
            mySelfController.getBehaviour().setBottomSheetCallback(new BottomSheetStateChanged());
        }

        mySelfController.setData(visibility);
        animateBottomSheets(BottomSheetType.DETAIL_MYSELF,  null);
        currentBehaviour = mySelfController.getBehaviour();
    }

    /**
     * The sensor sheet is built with only its layout and list and no listener.
     */
    public void openSensorBottomSheet(UserData currentUserSelected) {
        if(sensorController == null){
            sensorController = new SensorBottomSheetController.Builder(context)
                    .layout((LinearLayout) view.findViewById(R.id.sensor_bottom_sheet_layout))
                    .recyclerView((RecyclerView) view.findViewById(R.id.sensor_bottom_sheet_list))
                    .build();
            sensorController.getBehaviour().setBottomSheetCallback(new BottomSheetStateChanged());
        }

        sensorController.setUserData(currentUserSelected);
        animateBottomSheets(BottomSheetType.SENSOR,  null);
        currentBehaviour = sensorController.getBehaviour();
    }

    public void openHistoricBottomSheet(UserData user) {
        // Premium gate: a non-premium user with 0 free history days gets the popup, and the
        // current sheet stays. For example, isPremium false with 7 free days, or isPremium true
        // with 0 days, both open the sheet.
        if(!globalData.isPremium() && globalData.getFuncionalitiesConfiguration().getFreeHistoricalDataDays() == 0){
            historicCallback.showPremiumPopup();
        }else{
            if(historicController == null){
                historicController = new HistoricBottomSheetController.Builder(context)
                        .layout((LinearLayout) view.findViewById(R.id.historic_bottom_sheet_layout))
                        .contentLayout((RelativeLayout) view.findViewById(R.id.detail_historic_seekbar_layout))
                        .dateLabel((TextView) view.findViewById(R.id.historic_current_date_label))
                        .changeDateButton((Button) view.findViewById(R.id.historic_change_date_btn))
                        .currentValue((TextView) view.findViewById(R.id.detail_historic_range_current_value))
                        .timePager((RecyclerView) view.findViewById(R.id.detail_historic_time_pager))
                        .numberPager((RecyclerView) view.findViewById(R.id.number_historic_time_pager))
                        .initialTime((TextView) view.findViewById(R.id.detail_historic_range_initial_text))
                        .endTime((TextView) view.findViewById(R.id.detail_historic_range_final_text))
                        .seekBar((SeekBar) view.findViewById(R.id.detail_historic_range_seekbar))
                        .noDataLayout((LinearLayout) view.findViewById(R.id.detail_historic_no_data))
                        .callback(historicCallback)
                        .build();
                historicController.getBehaviour().setBottomSheetCallback(new BottomSheetStateChanged());
            }

            historicController.setUser(user);
            animateBottomSheets(BottomSheetType.HISTORIC,  null);
            currentBehaviour = historicController.getBehaviour();
        }
    }

    /**
     * The place sheet takes the place, the user it was opened for and the list of users it shows
     * as members.
     */
    public void openPlaceController(Place place, UserData user, List<UserData> usersList) {
        if(placeController == null){
            placeController = new PlaceBottomSheetController.Builder(context)
                    .layout((LinearLayout) view.findViewById(R.id.place_bottom_sheet_layout))
                    .carNavigationButton((LinearLayout) view.findViewById(R.id.place_detail_bottom_sheet_car_nav))
                    .bikeNavigationButton((LinearLayout) view.findViewById(R.id.place_detail_bottom_sheet_bike_nav))
                    .walkNavigationButton((LinearLayout) view.findViewById(R.id.place_detail_bottom_sheet_walk_nav))
                    .carNavigationText((TextView) view.findViewById(R.id.place_detail_bottom_sheet_list_navigation_car_time))
                    .bikeNavigationText((TextView) view.findViewById(R.id.place_detail_bottom_sheet_list_navigation_bike_time))
                    .walkNavigationText((TextView) view.findViewById(R.id.place_detail_bottom_sheet_list_navigation_walk_time))
                    .addressLabel((TextView) view.findViewById(R.id.place_detail_bottom_sheet_address))
                    .distanceLabel((TextView) view.findViewById(R.id.place_detail_bottom_sheet_from_you_tev))
                    .usersList((RecyclerView) view.findViewById(R.id.map_place_bottom_sheet_members_list))
                    .callback(placeCallback)
                    .build();

            placeController.getBehaviour().setBottomSheetCallback(new BottomSheetStateChanged());
        }

        placeController.setPlace(place, user, usersList);
        animateBottomSheets(BottomSheetType.DETAIL_PLACE,  null);
        currentBehaviour = placeController.getBehaviour();
    }

    /**
     * A picked date reaches the history sheet only while that sheet is current.
     */
    public void changeDateHistoric(int year, int month, int day) {
        if(current == BottomSheetType.HISTORIC) {
            historicController.onDateSet(year, month, day);
        }
    }

    /**
     * Scrolls the list to its top even when another sheet is current, then collapses
     * currentBehaviour. A null controller or behaviour is caught and printed instead of thrown.
     */
    public void collapseBottomSheet(){
        try {
            if(usersListController != null){
                usersListController.scrollTopList();
            }
            currentBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Slides the current sheet out and shows none. currentBehaviour is not changed, so a later
     * collapseBottomSheet acts on the hidden sheet's behaviour.
     */
    public void hideBottomSheet(){
        animateBottomSheets(BottomSheetType.NOTHING, null);
    }

    /**
     * Works in two phases. First it starts the out animation on the current sheet's views. When
     * that ends, it hides that sheet, shows next with the in animation, sets the km badge and the
     * add-user button, and only then sets current to next. Example, USERS_LIST to DETAIL_USER: the
     * list and button slide out; at the end the list goes GONE, the detail sheet and km badge
     * slide in, the button goes GONE, and current becomes DETAIL_USER.
     */
    private void animateBottomSheets(final BottomSheetType next, final BottomSheetAnimateListener callback) {

        try {
            final Animation.AnimationListener swap = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Hides the outgoing sheet; when current is NOTHING no case matches and
                    // nothing is hidden.
                    switch (current){
                        case USERS_LIST:
                            usersListController.getView().setVisibility(View.GONE);
                            break;
                        case DETAIL_USER:
                            userDetailController.getView().setVisibility(View.GONE);
                            break;
                        case DETAIL_MYSELF:
                            mySelfController.getView().setVisibility(View.GONE);
                            break;
                        case HISTORIC:
                            historicController.getView().setVisibility(View.GONE);
                            break;
                        case DETAIL_PLACE:
                            placeController.getView().setVisibility(View.GONE);
                            break;
                        case SENSOR:
                            sensorController.getView().setVisibility(View.GONE);
                            break;
                    }

                    // Only USERS_LIST shows the add-user button, and only the two detail sheets
                    // show the km badge; NOTHING just hides the button.
                    switch (next){
                        case USERS_LIST:
                            usersListController.getView().setVisibility(View.VISIBLE);
                            usersListController.getView().startAnimation(animInBottomSheet);
                            kmLayout.setVisibility(View.GONE);
                            floatingButtonAddUser.setVisibility(View.VISIBLE);
                            floatingButtonAddUser.startAnimation(animInBottomSheet);
                            break;
                        case DETAIL_USER:
                            userDetailController.getView().setVisibility(View.VISIBLE);
                            userDetailController.getView().startAnimation(animInBottomSheet);
                            kmLayout.setVisibility(View.VISIBLE);
                            kmLayout.startAnimation(animInBottomSheet);
                            floatingButtonAddUser.setVisibility(View.GONE);
                            break;
                        case DETAIL_MYSELF:
                            mySelfController.getView().setVisibility(View.VISIBLE);
                            mySelfController.getView().startAnimation(animInBottomSheet);
                            kmLayout.setVisibility(View.VISIBLE);
                            kmLayout.startAnimation(animInBottomSheet);
                            floatingButtonAddUser.setVisibility(View.GONE);
                            break;
                        case HISTORIC:
                            historicController.getView().setVisibility(View.VISIBLE);
                            historicController.getView().startAnimation(animInBottomSheet);
                            kmLayout.setVisibility(View.GONE);
                            floatingButtonAddUser.setVisibility(View.GONE);
                            break;
                        case DETAIL_PLACE:
                            placeController.getView().setVisibility(View.VISIBLE);
                            placeController.getView().startAnimation(animInBottomSheet);
                            kmLayout.setVisibility(View.GONE);
                            floatingButtonAddUser.setVisibility(View.GONE);
                            break;
                        case SENSOR:
                            sensorController.getView().setVisibility(View.VISIBLE);
                            sensorController.getView().startAnimation(animInBottomSheet);
                            kmLayout.setVisibility(View.GONE);
                            floatingButtonAddUser.setVisibility(View.GONE);
                            break;
                        case NOTHING:
                            floatingButtonAddUser.setVisibility(View.GONE);
                            break;
                    }

                    // The state changes here, after the views are swapped, so update calls made
                    // during the slide-out went to the old sheet.
                    current = next;
                    if(callback != null){
                        // The listener runs 350 ms after the views are swapped, on the looper of
                        // the thread that ran onAnimationEnd.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run() {
                                callback.onFinishAnimateUserDetail();
                            }
                        }, 350);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            // Set before any startAnimation, so the end of this run reaches this swap and replaces
            // a listener left by an earlier call.
            animOutBottomSheet.setAnimationListener(swap);

            // Starts the slide-out on whatever the current state shows. For the two detail sheets
            // the km badge is set GONE at once while its out animation runs.
            switch (current){
                case USERS_LIST:
                    usersListController.getView().startAnimation(animOutBottomSheet);
                    floatingButtonAddUser.startAnimation(animOutBottomSheet);
                    break;
                case DETAIL_USER:
                    userDetailController.getView().startAnimation(animOutBottomSheet);
                    kmLayout.startAnimation(animOutBottomSheet);
                    kmLayout.setVisibility(View.GONE);
                    break;
                case DETAIL_MYSELF:
                    mySelfController.getView().startAnimation(animOutBottomSheet);
                    kmLayout.startAnimation(animOutBottomSheet);
                    kmLayout.setVisibility(View.GONE);
                    break;
                case HISTORIC:
                    historicController.getView().startAnimation(animOutBottomSheet);
                    break;
                case DETAIL_PLACE:
                    placeController.getView().startAnimation(animOutBottomSheet);
                    break;
                case SENSOR:
                    sensorController.getView().startAnimation(animOutBottomSheet);
                    floatingButtonAddUser.startAnimation(animOutBottomSheet);
                    break;
                // With nothing on screen, no out animation starts and onAnimationEnd never fires.
                // The switch is therefore done here at once.
                case NOTHING:
                    // Nothing is shown, so there is no out animation: show the users list directly
                    if(next == BottomSheetType.USERS_LIST) {
                        usersListController.getView().setVisibility(View.VISIBLE);
                        usersListController.getView().startAnimation(animInBottomSheet);
                        kmLayout.setVisibility(View.GONE);
                        floatingButtonAddUser.setVisibility(View.VISIBLE);
                        floatingButtonAddUser.startAnimation(animInBottomSheet);
                        current = BottomSheetType.USERS_LIST;
                    } else {
                        // Any target other than the list runs the swap synchronously: the first
                        // switch hides nothing, the second shows next, and current is set. With
                        // next NOTHING only the button is hidden.
                        swap.onAnimationEnd(animOutBottomSheet);
                    }
                    break;
            }

            // Runs right after the out animation starts, before the swap ends. currentBehaviour
            // still belongs to the sheet being left, because the open methods reassign it only
            // after this call returns.
            currentBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Must run before any sheet settles expanded or collapsed. Until then the state callback's
     * camera call throws and is printed, and previousBottomSheetState and bottomSheetWasExpanded
     * keep their old values.
     */
    public void setCameraController(CameraController cameraController) {
        this.cameraController = cameraController;
        this.map = cameraController.getMap();
    }

    /**
     * True between an expanded report and the next collapsed one.
     */
    public boolean isBottomSheetWasExpanded() {
        return bottomSheetWasExpanded;
    }

    /**
     * NOTHING means no sheet is shown; in this class only hideBottomSheet leads to it.
     */
    public enum BottomSheetType {
        USERS_LIST, DETAIL_USER, DETAIL_MYSELF, HISTORIC, DETAIL_PLACE, SENSOR, NOTHING
    }

    /**
     * Reaction shared by all sheets to drag and settle events; one instance is attached to each
     * sheet when it is built.
     */
    private class BottomSheetStateChanged extends  BottomSheetBehavior.BottomSheetCallback{

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                // Every drag start reports onExpanded before the sheet settles, including drags
                // that end collapsed.
                case BottomSheetBehavior.STATE_DRAGGING: {

                    try {
                        bottomSheetCallback.onExpanded();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                }
                case BottomSheetBehavior.STATE_EXPANDED:
                    try {
                        // The camera moves only on a change, so repeated expanded reports, even
                        // from another sheet, do not shift it again.
                        if(previousBottomSheetState != BottomSheetBehavior.STATE_EXPANDED){
                            cameraController.moveCameraForBottomSheet(true);
                        }
                        previousBottomSheetState = BottomSheetBehavior.STATE_EXPANDED;
                        bottomSheetWasExpanded = true;
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    try {
                        if(previousBottomSheetState != BottomSheetBehavior.STATE_COLLAPSED){
                            cameraController.moveCameraForBottomSheet(false);
                        }

                        // A collapsed list is scrolled back to its top.
                        if(current == BottomSheetType.USERS_LIST){
                            usersListController.scrollTopList();
                        }

                        previousBottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
                        bottomSheetWasExpanded = false;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    }

    /**
     * Screen-level events: a drag start on any sheet and a tap on the add-user button.
     */
    public interface BottomSheetListener{
        void onExpanded();
        void onInviteUserClick();
    }

    /**
     * Handed to the users list controller when it is built.
     */
    public interface UserListBottomSheetListener{
        void onUserClick(UserData user);
        void onMySelfClick();
        void openMySelfDetail();
        void openUserDetail(UserData user);
    }

    /**
     * Handed to the own detail controller on its first build.
     */
    public interface MySelfBottomSheetListener{
        void onClickKm();
        void onVisibiltyClick(boolean isVisible);
        void onAddPlaceClick();
        void onHistoricClick();
    }

    /**
     * Handed to the user detail controller on its first build.
     */
    public interface UserDetailBottomSheetListener {
        void onClickKm();
        void onCallClick(UserData user);
        void onCenterCameraClick(LatLng position);
        void onNavigationClick(LatLng position, String mode);
        void onHistoricClick(UserData user);
        void onPlaceClick(Place currentPlace);
    }

    /**
     * This class calls showPremiumPopup from openHistoricBottomSheet; the whole listener is handed
     * to the history controller.
     */
    public interface HistoricBottomSheetListener {
        void showPremiumPopup();
        void centerCamera(LatLngBounds bounds);
        void onHistoricScroll(LatLng point);
        void onChangeDate(int year, int month, int day);
        void onPositionRetrieved(List<HistoricalPosition> positions);
        void onPositionsFail();
    }

    /**
     * Handed to the place controller on its first build.
     */
    public interface PlaceBottomSheetListener {
        void onNavigationClick(LatLng position, String mode);
    }

    /**
     * Has the same methods as UserListBottomSheetListener; the sensor controller here is built
     * without any listener.
     */
    public interface SensorBottomSheetListener {
        void onUserClick(UserData user);
        void onMySelfClick();
        void openMySelfDetail();
        void openUserDetail(UserData user);
    }

    /**
     * Only openUserDetailBottomSheet passes one; it is called once, 350 ms after the swap to the
     * new sheet ends.
     */
    public interface BottomSheetAnimateListener {
        void onFinishAnimateUserDetail();
    }

    /**
     * Returns the state as of the last finished swap, not the target of a swap still animating.
     */
    public BottomSheetType getCurrent() {
        return current;
    }
}
