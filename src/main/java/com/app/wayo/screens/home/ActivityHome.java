/*
 * Runs the home screen, which shows the selected group's members and places on a Google map. It
 * also drives a polling loop for member positions, the device's own location updates, push-message
 * reactions and a row of countdown "timer avatars". onCreate runs init, which builds the drawer
 * and timers, sets the poll delay, attaches the ContractHome controller and requests the map. The
 * map, marker, camera, location, messaging, bottom-sheet and group-list controllers exist only
 * after onMapReady has run initControllers. The lifecycle methods and a five-minute inactivity
 * timer start and stop polling through the isActivityRunning flag. Timer avatars are stored in
 * GlobalDataManager and copied into this screen's adapter by setupTimerAvatars.
 */
package com.app.wayo.screens.home;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wayo.R;
import com.app.wayo.asynctasks.ChangeVisibilityTask;
import com.app.wayo.asynctasks.GetGroupInfoTask;
import com.app.wayo.asynctasks.GetUsersPositionsTask;
import com.app.wayo.asynctasks.ReloadGroupsTask;
import com.app.wayo.asynctasks.TaskManager;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.components.layout.CustomProgressDialog;
import com.app.wayo.components.popups.baseclasses.PopUp;
import com.app.wayo.components.popups.baseclasses.PopUpFactory;
import com.app.wayo.components.popups.baseclasses.PopupClickListener;
import com.app.wayo.components.timerAvatars.ShareUrlAvatar;
import com.app.wayo.components.timerAvatars.SosReceiveAvatar;
import com.app.wayo.components.timerAvatars.SosSendAvatar;
import com.app.wayo.components.timerAvatars.TimerAvatar;
import com.app.wayo.components.timerAvatars.TimerAvatarAdapter;
import com.app.wayo.controllers.CameraController;
import com.app.wayo.controllers.FirebaseMessagingController;
import com.app.wayo.controllers.LocationServiceController;
import com.app.wayo.controllers.MarkersController;
import com.app.wayo.entities.ActiveSOS;
import com.app.wayo.entities.ActiveUserSOS;
import com.app.wayo.entities.Place;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.historic.HistoricalPosition;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.app.wayo.entities.httpResponse.shareposition.SharePositionLinkResponse;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.events.UpdateAddressEvent;
import com.app.wayo.screens.group_management.GroupGestionActivity;
import com.app.wayo.screens.groups.NewGroupActivity;
import com.app.wayo.screens.home.controllers.BottomSheetController;
import com.app.wayo.screens.home.controllers.DrawerController;
import com.app.wayo.screens.home.controllers.GroupsListController;
import com.app.wayo.screens.home.dialog.InactivityDialog;
import com.app.wayo.screens.invite.InviteActivity;
import com.app.wayo.screens.notifictions.NotificationsActivity;
import com.app.wayo.screens.places.AddPlaceActivity;
import com.app.wayo.screens.searchgroup.SearchGroupsActivity;
import com.app.wayo.screens.sharedposition.SharePositionActivity;
import com.app.wayo.screens.sos.SosDialog;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.LocationUtils;
import com.app.wayo.utils.NavigationUtils;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.Utils;
import com.app.wayo.utils.ViewUtils;
import com.app.wayo.utils.comparators.DistanceComparator;
import com.app.wayo.utils.comparators.MySelfComparator;
import com.bugfender.sdk.Bugfender;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements ContractHome.View for its controller, OnMapReadyCallback and OnMapClickListener for
 * the map, and DrawerController.OnChangeNav, so drawer entries call back into the onChangeNav
 * methods.
 */
public class ActivityHome extends BaseActivity implements View.OnClickListener,
        ContractHome.View, OnMapReadyCallback, GoogleMap.OnMapClickListener, DrawerController.OnChangeNav {

    private final String TAG = "ActivityHome";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * CALL_PHONE_REQUEST is used for the runtime permission request instead.
     */
    public static final int NEW_GROUP_REQUEST = 1001;
    public static final int INVITE_USER_REQUEST = 1002;
    public static final int EDIT_PROFILE_REQUEST = 1003;
    public static final int GESTION_GROUP_REQUEST = 1004;
    public static final int SHARE_POSITION_LINK_REQUEST = 1007;
    public static final int PLACE_ACTIVITY_REQUEST = 1008;
    public static final int UPDATE_GROUPS_REQUEST = 1009;
    /**
     * Request code for the call permission.
     */
    public static final int CALL_PHONE_REQUEST = 1010;

    /**
     * Intent extra keys; onActivityResult reads PARAM_ID_NEW_GROUP and PARAM_UPDATE_GROUPS from
     * the result data.
     */
    public static final String PARAM_UPDATE_GROUPS = "param_update_groups";
    public static final String PARAM_SHARE_POSITION_LINK = "param_share_position_link";
    public static final String PARAM_ID_NEW_GROUP = "param_id_new_group";
    public static final String PARAM_SOS_USER_GROUP = "param_sos_user_group";
    public static final String PARAM_SOS_USER_ID = "param_sos_user_id";
    public static final String PARAM_ACTIVE_SOS_DATE = "param_active_sos_date";
    public static final String PARAM_EDIT_USER_DATA = "param_edit_user_data";

    /**
     * Instance field, so the device strings are sent once for each activity instance, on its first
     * init.
     */
    private boolean bugfenderFlag = false;

    //Vistas
    Toolbar toolbar;
    DrawerLayout drawer;
    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle, toolbarSubtitle;
    /**
     * Made visible by startInactivity once polling stops; a tap runs restartTaskManager, which
     * hides it again.
     */
    ImageButton floatingButtonRestart;
    RecyclerView timerAvatarScrollview;
    private RelativeLayout toolbarSelector;

    /**
     * Shared login data from GlobalDataManager; it holds the user, token, selected group, group
     * list, active link and SOS state that many handlers here read and update.
     */
    private LoginRegisterResponse globalData;
    private DrawerController drawerController;
    private BottomSheetController bottomSheetController;
    private GoogleMap map;
    /**
     * Holds the current group, the selected user and the own user; most data work is delegated to
     * it and its results come back through listener callbacks.
     */
    private ContractHome.Controller homeController;
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Own position from the latest fix; updateUIChangeGroup reuses it to redraw the own marker
     * after updateGroupData has cleared the map.
     */
    private LatLng mySelfLatLng;
    private MarkersController markersController;
    private TaskManager taskManager;
    private FirebaseMessagingController firebaseMessagingController;
    /**
     * Gates polling in onNextCall. onPause and startInactivity set it false, and onStart and
     * restartTaskManager set it true. onResume reads it to tell a pause without a stop.
     */
    private boolean isActivityRunning = true;
    private CameraController cameraController;
    private LocationServiceController locationServiceController;
    private GroupsListController groupsListController;
    /**
     * One dialog field shared by several async operations. Each operation assigns a fresh dialog,
     * and its callback dismisses whichever dialog the field holds when it returns. Every dismiss
     * is wrapped in a try because the field may be null or already dismissed.
     */
    CustomProgressDialog progressDialog;
    /**
     * Backing list handed to timerAdapter; setupTimerAvatars appends to it and removeTimeAvatar
     * removes through timerAdapter.getData().
     */
    List<TimerAvatar> timersList;
    TimerAvatarAdapter timerAdapter;
    /**
     * Both set anew by each startInactivityTimer call; onPause cancels through whatever these
     * fields hold at that moment.
     */
    private Handler inactivityHandler;
    private Runnable inactivityRunnable;
    SimpleDateFormat formatter;

    /**
     * Inactivity delay in milliseconds: 5 * 60 * 1000 = 300000, five minutes.
     */
    private final int interval = 5 * 60 * 1000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarSubtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        floatingButtonRestart = (ImageButton) findViewById(R.id.floating_button_restart);
        timerAvatarScrollview = (RecyclerView) findViewById(R.id.timer_avatar_scrollview);
        toolbarSelector = (RelativeLayout) findViewById(R.id.toolbar_selector);

        // The three clickable views all route to onClick, which dispatches on the view id.
        floatingButtonRestart.setOnClickListener(this);
        toolbarSelector.setOnClickListener(this);
        findViewById(R.id.toolbar_sos).setOnClickListener(this);

        // Runs after the view lookups because initDrawer and initTimers use toolbar, drawer and
        // timerAvatarScrollview.
        init();
    }

    @Override
    public void onClick(View view) {
        // Any id without a case is ignored.
        switch (view.getId()) {
            case R.id.floating_button_restart:
                restartTaskManager();
                break;
            case R.id.toolbar_selector:
                groupSelectorClick();
                break;
            case R.id.toolbar_sos:
                sosClick();
                break;
        }
    }

    /**
     * Builds the non-map state in a fixed order. homeController is created first, because
     * initDrawer reads the user and current group from it. The poll delay is set before the map is
     * requested, because onMapReady registers a callback on taskManager.
     */
    void init() {

        sharedPreferencesManager = new SharedPreferencesManager(this);
        globalData = GlobalDataManager.getInstance(this).getGlobalData();
        homeController = new ControllerHome(this);
        formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        initDrawer();

        initTimers();

        // Bugfender device strings are set from the controller's user name and phone.
        if(!bugfenderFlag) {
            Bugfender.setDeviceString("User", this.homeController.getUser().getName());
            Bugfender.setDeviceString("Phone", this.homeController.getUser().getPhone());
            bugfenderFlag = true;
        }

        // Poll delay in milliseconds. The configured interval is in seconds and is multiplied by
        // 1000, so 10 gives 10000. A configured 0 falls back to 5000, and so does any exception
        // while reading the configuration, because the assignment never happens.
        int requestDelay = 5000;
        try {
            requestDelay = GlobalDataManager.getInstance(this).getGlobalData().getAppConfiguration().getUpdatePositionsInterval() * 1000;
            if (requestDelay == 0) {
                requestDelay = 5000;
            }
        } catch (Exception e) {

        }

        // The computed delay is handed to TaskManager.getInstance.
        taskManager = TaskManager.getInstance(requestDelay);

        homeController.attachView(this);

        // The map arrives asynchronously, so every controller created in initControllers stays
        // null until onMapReady runs.
        addMap();
    }

    /**
     * Fills the drawer from the login data, installs the toolbar as action bar, and routes the
     * toolbar's navigation icon through the same cascade that onBackPressed uses.
     */
    private void initDrawer() {
        drawerController = new DrawerController(this, getWindow().getDecorView(), this);
        drawerController.populateUserData(globalData.getUser());
        drawerController.populateGroup(globalData.getSelectedGroup());

        setSupportActionBar(toolbar);

        toolbar.bringToFront();

        // The icon variant depends on the unread count. A NullPointerException, such as a missing
        // user, falls back to the plain icon.
        try {
            if (homeController.getUser().getUnreadNotifications() > 0) {
                toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hamburguer_notif, null));
            } else {
                toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hambuguer, null));
            }
        } catch (NullPointerException e) {
            toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hambuguer, null));
        }

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        // With the drawer indicator disabled, the icon set above stays in place, and taps on it
        // reach the listener below instead of toggling the drawer directly.
        toggle.setDrawerIndicatorEnabled(false);

        // One step per tap, in this order: close an open drawer, then hide the group list, then
        // collapse an expanded sheet, then leave any sheet other than the users list. Only when
        // none of these applies does the drawer open.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    if (groupsListController.isExpanded()) {
                        groupsListController.hideList();
                    } else {
                        if (bottomSheetController.isBottomSheetWasExpanded()) {
                            bottomSheetController.collapseBottomSheet();
                        } else {
                            // A sheet other than the users list, such as a user detail, is
                            // collapsed and the map-click reset clears the selection. onMapClick
                            // does not use its argument, so null is accepted.
                            if (bottomSheetController.getCurrent() != BottomSheetController.BottomSheetType.USERS_LIST) {
                                bottomSheetController.collapseBottomSheet();
                                onMapClick(null);
                            } else {
                                drawer.openDrawer(Gravity.START);
                            }
                        }
                    }
                }
            }
        });

        toggle.syncState();

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Shows "No group" when the controller has no current group and getName throws.
        try {
            toolbarTitle.setText(this.homeController.getCurrentGroup().getName());
        } catch (NullPointerException e) {
            toolbarTitle.setText("No group");
        }

    }

    /**
     * Sets up the horizontal avatar strip and queues avatars for a share link still running, an
     * SOS this user is sending, and each contact in SOS.
     */
    private void initTimers() {

        timersList = new ArrayList<>();
        timerAdapter = new TimerAvatarAdapter(this, timersList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        timerAvatarScrollview.setLayoutManager(layoutManager);
        timerAvatarScrollview.setAdapter(timerAdapter);

        //Check SHARE URL TIMER
        SharePositionLinkResponse shareLink = globalData.getActiveLink();
        if (shareLink != null) {
            // A share link whose expiration date does not parse gets no avatar.
            Date date = StringUtils.parseDate(shareLink.getExpirationDate());
            if (date != null) {
                GlobalDataManager.getInstance(this).getTimerAvatars().add(new ShareUrlAvatar(this, date.getTime(), timerAvatarListener));
            }
        }

        // CHECK SOS SEND TIMER
        ActiveSOS activeSOS = globalData.getActiveSOS();
        if (activeSOS != null) {
            Date date = StringUtils.parseDate(activeSOS.getEndDate());
            if (date != null) {
                GlobalDataManager.getInstance(this).getTimerAvatars().add(new SosSendAvatar(this, date.getTime(), timerAvatarListener));
            }
        }

        // CHECK SOS RECEIVE TIMER
        List<ActiveUserSOS> contactsInSOS = globalData.getContactsInSOS();
        // One receive avatar per contact in SOS, carrying that contact's user, avatar and group so
        // its tap can find them.
        for (ActiveUserSOS user: contactsInSOS) {
            Date date = StringUtils.parseDate(user.getEndDate());
            if (date != null) {
                GlobalDataManager.getInstance(this).getTimerAvatars()
                        .add(new SosReceiveAvatar(this, date.getTime(), user.getUserId(), user.getAvatarUrl(), user.getGroupId(), timerAvatarListener));
            }
        }

    }

    @Override
    protected void onPause() {

        super.onPause();
        Bugfender.d("BUGFENDER", TAG + ": Exit app");
        Log.d(TAG, "Exit app");

        // Also lets onResume see that a pause happened without a stop, since onStart did not set
        // the flag back to true.
        isActivityRunning = false;

        // Polling, location updates and the inactivity timer stop while the activity is not in the
        // foreground. onStart restarts them, or onResume when the activity was not stopped.
        taskManager.stop();

        if (locationServiceController != null) {
            locationServiceController.stopService();
        }
        // Cancels the pending inactivity dialog so it cannot appear while the screen is in the
        // background; onStart or restartTaskManager arms a new one.
        inactivityHandler.removeCallbacks(inactivityRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen always starts with the drawer closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }

        if (sharedPreferencesManager == null) {
            sharedPreferencesManager = new SharedPreferencesManager(this);
        }

        // Re-reads the stored map type on each resume. map stays null until onMapReady, which
        // applies the same preference itself.
        if (map != null) {
            this.map.setMapType(sharedPreferencesManager.readIntPreference("shared_preferences_map", GoogleMap.MAP_TYPE_NORMAL));
        }
        // Order matters here. Expired and removed avatars are purged first, then an SOS send
        // avatar is added if one is missing, and only then is the stored list copied into the
        // strip.
        removeTimeAvatar();
        addSosSendIfNeed();
        setupTimerAvatars();

        // Paused without being stopped, so onStart did not run: restart what onPause stopped.
        if (!isActivityRunning) {
            restartTaskManager();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Bugfender.d("BUGFENDER", TAG + ": Start app");
        Log.d(TAG, "Start app");

        isActivityRunning = true;
        // On the first start both controllers are still null, because onMapReady creates them and
        // starts them itself. The checks cover later starts.
        if (locationServiceController != null) {
            locationServiceController.startService();
        }
        if (firebaseMessagingController != null) {
            firebaseMessagingController.startService();
        }

        // A NullPointerException from starting the next poll is logged instead of crashing the
        // start.
        try {

            Log.d("TASK MANAGER", "onStart -> startNextCall");
            taskManager.startNextCall();
        } catch (NullPointerException nullPointer) {
            Bugfender.d("BUGFENDER", TAG + ": NullPointerException taskManager.startNextCall()");
            Log.d(TAG, "NullPointerException taskManager.startNextCall()");
        }

        this.floatingButtonRestart.setVisibility(View.GONE);
        startInactivityTimer();
    }

    @Override
    protected void onDestroy() {
        // The view is detached from the controller before the activity is torn down.
        homeController.detachView();
        super.onDestroy();
    }

    /**
     * Undoes startInactivity and onPause: it restarts location updates and polling, marks the
     * screen running, arms a new inactivity timer and hides the restart button. The restart button
     * and onResume call it.
     */
    public void restartTaskManager() {
        if (locationServiceController != null) {
            locationServiceController.startService();
        }

        try {
            Log.d("TASK MANAGER", "onStart -> startNextCall");
            taskManager.startNextCall();
        } catch (NullPointerException nullPointer) {
            Bugfender.d("BUGFENDER", TAG + ": NullPointerException taskManager.startNextCall()");
            Log.d(TAG, "NullPointerException taskManager.startNextCall()");
        }

        isActivityRunning = true;
        startInactivityTimer();
        this.floatingButtonRestart.setVisibility(View.GONE);


    }

    /**
     * True when the CALL_PHONE permission that ACTION_CALL needs is granted; otherwise it is asked
     * for and false is returned.
     */
    public static boolean hasCallPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_REQUEST);
        return false;
    }

    /**
     * Runs when the user picks inactivity in the dialog. Location updates and polling stop and the
     * restart button appears. The inactivity timer is not rearmed, so no further dialog is shown
     * until polling is restarted.
     */
    public void startInactivity() {
        if (locationServiceController != null) {
            locationServiceController.stopService();
        }

        isActivityRunning = false;
        taskManager.stop();
        this.floatingButtonRestart.setVisibility(View.VISIBLE);


    }

    /**
     * Arms a one-shot timer that, after interval (300000 ms), shows InactivityDialog. The dialog's
     * two callbacks lead to startInactivity or to another call of this method, so the check
     * repeats every five minutes while the user keeps choosing to stay active.
     */
    public void startInactivityTimer() {
        // A finishing activity arms no timer.
        if (isFinishing()) {
            return;
        }

        try {
            // The Handler binds to the calling thread's Looper; the callers here run on the main
            // thread, so the dialog is shown there.
            this.inactivityHandler = new Handler();
            this.inactivityRunnable = new Runnable() {
                @Override
                public void run() {
                    InactivityDialog dialog = InactivityDialog.newInstance();
                    dialog.setCallback(new InactivityDialog.InactivityDialogListener() {
                        @Override
                        public void startInactivity() {
                            ActivityHome.this.startInactivity();
                        }

                        @Override
                        public void startInactivityTimer() {
                            ActivityHome.this.startInactivityTimer();
                        }
                    });

                    try {
                        dialog.show(getSupportFragmentManager(), "inactivityDialog");

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        startInactivityTimer();
                    }
                }
            };
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Posted in finally, so the runnable is scheduled even when building it threw.
            this.inactivityHandler.postDelayed(this.inactivityRunnable, this.interval);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                if (groupsListController.isExpanded()) {
                    groupsListController.hideList();
                } else {
                    if (bottomSheetController.isBottomSheetWasExpanded()) {
                        bottomSheetController.collapseBottomSheet();
                    } else {
                        if (bottomSheetController.getCurrent() != BottomSheetController.BottomSheetType.USERS_LIST) {
                            bottomSheetController.collapseBottomSheet();
                            onMapClick(null);
                        } else {
                            confirmExitDialog();
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The EXIT popup's positive button finishes the activity; the negative button only dismisses
     * the popup.
     */
    private void confirmExitDialog() {
        Bundle bundle = new Bundle();

        PopUp popUp = PopUpFactory.create(PopUp.Type.EXIT, bundle);

        popUp.showPopUp(getSupportFragmentManager());
        popUp.setPositiveListener(new PopupClickListener() {
            @Override
            public void onClick(View view, DialogFragment dialog) {
                finish();
                dialog.dismiss();
            }
        });

        popUp.setNegativeListener(new PopupClickListener() {
            @Override
            public void onClick(View view, DialogFragment dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Places map fragments in R.id.map and asks the support fragment for its map; onMapReady
     * receives it.
     */
    private void addMap() {

        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().replace(R.id.map, new MapFragment()).commit();

        android.support.v4.app.FragmentManager sFm = getSupportFragmentManager();
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();

        sFm.beginTransaction()
                .add(R.id.map, mapFragment)
                .commit();

        // onMapReady is the only continuation of the map setup; nothing below it in init waits for
        // the map.
        mapFragment.getMapAsync(this);
    }

    /**
     * Configures the map, then creates every controller, draws the current group if there is one,
     * and centres on the last known location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.map = googleMap;
        this.map.setMapType(sharedPreferencesManager.readIntPreference("shared_preferences_map", GoogleMap.MAP_TYPE_NORMAL));
        this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.getUiSettings().setMyLocationButtonEnabled(true);
        // Bottom padding of 150 dp, converted to pixels, keeps the map's controls and camera
        // centre out of the bottom strip of the screen.
        this.map.setPadding(0, 0, 0, ViewUtils.dpToPx(this, 150.0));
        this.map.setOnMapClickListener(this);

        // Must run before updateGroupData and updateMyPosition below, because both use the marker,
        // camera and bottom-sheet controllers it creates.
        initControllers(map);

        if (homeController.getCurrentGroup() != null) {
            this.progressDialog = new CustomProgressDialog(this);
            // Address lookup starts here, so updateGroupData is called with updateAddresses false
            // to avoid a second request.
            this.homeController.updateAddressesTask(this.taskManager, null);
            updateGroupData(
                    this.homeController.getCurrentGroup().getUsers(),
                    this.homeController.getCurrentGroup().getPlaces(),
                    false);
        }

        // Without a last known location the camera is not moved and a toast is shown; the location
        // service started in initControllers supplies later fixes.
        Location location = LocationUtils.getLastKnownLocation(this);
        if (location != null) {
            updateMyPosition(location);
            // The camera is moved to the fix at zoom 15 with 1000 passed to moveCamera.
            this.cameraController.moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), 15.0F, 1000, null, false);

        } else {
            Bugfender.w("BUGFENDER", TAG + ": Can't found last known position");
            Log.w(TAG, "Can't found last known position");
            Toast.makeText(this, "No positions founded", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets the screen to the group overview. It hides the group list, collapses the sheet,
     * clears the selected user, restores the group title and the blueberry toolbar, drops marker
     * selection, following and historic markers, and picks the menu icon by unread count.
     */
    @Override
    public void onMapClick(LatLng latLng) {

        if (groupsListController.isExpanded()) {
            groupsListController.hideList();
        }

        if (bottomSheetController.isBottomSheetWasExpanded()) {
            bottomSheetController.collapseBottomSheet();
        }

        // The selected user is cleared unless a user detail is the current sheet.
        if (bottomSheetController.getCurrent() != BottomSheetController.BottomSheetType.DETAIL_USER) {
            homeController.setCurrentUserSelected(null);
        }

        // With no current group the sheet and title are left as they are.
        if (homeController.getCurrentGroup() != null) {
            bottomSheetController.onMapClick();
            toolbarTitle.setText(homeController.getCurrentGroup().getName());
            toolbarSubtitle.setVisibility(View.GONE);
        }

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blueberry));


        markersController.unselectMarker();
        markersController.stopFollowMarker();
        markersController.removeHistoricMarkers(true);

        if (homeController.getUser().getUnreadNotifications() > 0) {
            toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hamburguer_notif, null));

        } else {
            toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hambuguer, null));
        }
    }

    /**
     * Creates the map-dependent controllers and wires their listeners back into this activity. The
     * location and messaging services are started here, and one callback is registered on
     * taskManager to drive the polling loop.
     */
    private void initControllers(GoogleMap map) {

        // While a marker is followed, each position it reports moves the camera there at the
        // current zoom.
        this.markersController = new MarkersController(this, map, new MarkersController.MarkersListener() {
            @Override
            public void onFollowMarker(LatLng position) {
                cameraController.moveCamera(position, cameraController.getZoom(), 1000, null, bottomSheetController.isBottomSheetWasExpanded());
            }

            @Override
            public void onPlaceMarkerClick( String placeId ) {
                // Clicks on unknown place ids are ignored.
                Place place = homeController.getPlaceById( placeId );
                if( place != null ) {
                    toolbarTitle.setText(place.getName());
                    toolbarSubtitle.setText(homeController.getCurrentGroup().getName());
                    toolbarSubtitle.setVisibility(View.VISIBLE);
                    cameraController.moveCamera(new LatLng(place.getLatitude(), place.getLongitude()), cameraController.getZoom(), 200, null, bottomSheetController.isBottomSheetWasExpanded());
                    bottomSheetController.openPlaceController(place, globalData.getUser(), homeController.getCurrentGroup().getUsers());
                }
            }
        });

        this.cameraController = new CameraController(this, map, new CameraController.CameraListener() {
            @Override
            public void onUserMoveCamera() {
                markersController.stopFollowMarker();
            }

        });

        // Every location fix goes through updateMyPosition.
        this.locationServiceController = new LocationServiceController(this, new LocationServiceController.UpdateMyPositionListener() {
            @Override
            public void onMyPositionRetrieved(Location location) {
                updateMyPosition(location);
            }
        });

        this.locationServiceController.startService();

        this.firebaseMessagingController = new FirebaseMessagingController(this, new FirebaseMessagingController.FirebaseMessagingListener() {
            @Override
            public void onKickedGroup(String groupId) {
                reloadGroupsList(groupId);
            }

            @Override
            public void onDemandEnterGroup(String groupId) {
                reloadGroupsList(groupId);
            }

            @Override
            public void updateNotificationNumber() {

                // Adds one to the cached unread count, for example from 2 to 3, and shows it in
                // the drawer. The menu icon switches to the notification variant.
                int number = globalData.getUser().getUnreadNotifications() + 1;

                globalData.getUser().setUnreadNotifications(number);

                drawerController.updateUnreadNotifications(number);
                toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hamburguer_notif, null));

            }

            @Override
            public void reloadGroups(String groupId) {
                reloadGroupsList(groupId);
            }

            @Override
            public void userActiveSos(final boolean active, boolean isCanceled) {
                // An SOS going active vibrates the device for 500 ms. Otherwise expired avatars
                // are purged and the toolbar returns to the accent colour.
                if (active) {
                    Log.w("DOOANMIS123", "SOS - active : " + active);
                    Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    mVibrator.vibrate(500);
                } else {
                    removeTimeAvatar();
                    toolbar.setBackgroundColor(ContextCompat.getColor(ActivityHome.this, R.color.colorAccent));
                }

            }

            @Override
            public void showSosTimerAvatar(String userId, String avatarUrl, String groupId, String endDate) {

                // An end date that does not parse adds nothing, but the strip is still purged and
                // refreshed below.
                Date date = StringUtils.parseDate(endDate);
                if (date != null) {
                    SosReceiveAvatar sosReceiveAvatar = new SosReceiveAvatar(getApplicationContext(),
                            date.getTime(),
                            userId,
                            avatarUrl,
                            groupId,
                            timerAvatarListener);

                    // Only one receive avatar per user. Entries of other types are skipped, and an
                    // entry that throws is logged and skipped instead of stopping the search.
                    boolean finded = false;
                    for (TimerAvatar ta : GlobalDataManager.getInstance(getApplicationContext()).getTimerAvatars()) {
                        try {
                            if (ta.getType() != TimerAvatar.TIMER_TYPE.SOS_RECEIVE) {
                                continue;
                            }

                            SosReceiveAvatar sra = (SosReceiveAvatar) ta;
                            if (sra.getUserId().equals(userId)) {
                                finded = true;
                                break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!finded) {
                        GlobalDataManager.getInstance(getApplicationContext()).getTimerAvatars().add(sosReceiveAvatar);
                    }
                }

                removeTimeAvatar();
                setupTimerAvatars();
            }

            @Override
            public void removeSosTimerAvatar(String userId) {

                // The matching avatar is only flagged as removed. removeTimeAvatar then drops it,
                // because its filter keeps anything flagged removed or already expired.
                for (TimerAvatar ta : GlobalDataManager.getInstance(getApplicationContext()).getTimerAvatars()) {
                    try {
                        if (ta.getType() != TimerAvatar.TIMER_TYPE.SOS_RECEIVE) {
                            continue;
                        }

                        SosReceiveAvatar sra = (SosReceiveAvatar) ta;
                        if (sra.getUserId().equals(userId)) {
                            ta.setRemoved(true);
                            break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                removeTimeAvatar();
                setupTimerAvatars();
            }
        });

        this.firebaseMessagingController.startService();

        // The sheet controller gets one listener for each sheet it can show: group actions, users
        // list, own detail, user detail, historic track and place.
        this.bottomSheetController = new BottomSheetController(
                getApplicationContext(),
                getWindow().getDecorView(),
                new BottomSheetController.BottomSheetListener() {
                    @Override
                    public void onExpanded() {
                        // An expanding sheet closes the group list so the two never overlap.
                        groupsListController.hideList();
                    }

                    @Override
                    public void onInviteUserClick() {

                        if (homeController.getCurrentGroup() != null) {
                            Intent intent = new Intent();
                            intent.setClass(ActivityHome.this, InviteActivity.class);
                            intent.putExtra(InviteActivity.PARAM_GROUP, homeController.getCurrentGroup());
                            // The phones of everyone already in the group are passed to
                            // InviteActivity together with the group and the update flag.
                            ArrayList<String> inviteUsersPhones = new ArrayList<>();

                            if (homeController.getCurrentGroup() != null) {
                                for (UserData u : homeController.getCurrentGroup().getUsers()) {
                                    inviteUsersPhones.add(u.getPhone());
                                }
                            }
                            intent.putExtra(NewGroupActivity.PARAM_INVITE_USERS, inviteUsersPhones);
                            intent.putExtra(InviteActivity.PARAM_UPDATE, true);
                            startActivityForResult(intent, INVITE_USER_REQUEST);


                        } else {
                            showNoGroupPopup();
                        }
                    }

                },
                new BottomSheetController.UserListBottomSheetListener() {
                    @Override
                    public void onUserClick(UserData user) {

                        onUserListClick(user);

                        markersController.selectMarker(user);

                    }

                    @Override
                    public void onMySelfClick() {
                        onUserListClick(globalData.getUser());
                        markersController.selectMarker(globalData.getUser());
                    }

                    @Override
                    public void openUserDetail(UserData user) {
                        openUserDetailInfo(user);
                    }

                    @Override
                    public void openMySelfDetail() {


                        if (globalData.getUser().getLastPosition() != null) {
                            toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null));
                            toolbarTitle.setText(homeController.getUser().getName());
                            toolbarSubtitle.setText(homeController.getCurrentGroup().getName());
                            toolbarSubtitle.setVisibility(View.VISIBLE);

                            bottomSheetController.openMySelfBottomSheet(homeController.getMyVisibility());
                            groupsListController.hideList();
                            // Centres on the own marker and starts following it, just as tapping a
                            // member does.
                            onUserListClick(globalData.getUser());
                        } else {
                            Utils.showSnackBar(coordinatorLayout, getString(R.string.location_unknown), Snackbar.LENGTH_SHORT);
                        }
                    }
                },
                new BottomSheetController.MySelfBottomSheetListener() {
                    @Override
                    public void onVisibiltyClick(final boolean visible) {
                        // Changes the own visibility in the current group. On success both the
                        // group list and the sheet show the new state, and on error a snackbar
                        // appears. Either way the shared dialog is dismissed.
                        progressDialog = new CustomProgressDialog(getApplicationContext());
                        homeController.setMyVisibility(visible,
                                homeController.getCurrentGroup().getId(),
                                new ChangeVisibilityTask.ChangeVisibilityListener() {
                                    @Override
                                    public void onVisibilityChanged(boolean visible) {
                                        groupsListController.updateMyVisibility(homeController.getCurrentGroup().getId(), visible);
                                        bottomSheetController.updateMyVisibility(visible);
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        Utils.showSnackBar(coordinatorLayout, "Error", Snackbar.LENGTH_SHORT);
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {

                                        }
                                    }
                                });


                    }

                    @Override
                    public void onAddPlaceClick() {
                        // Adding a place needs premium; other users get the premium popup.
                        if (!globalData.isPremium()) {
                            showPremiumPop();
                            return;
                        }
                        Intent addPlaceIntent = new Intent(ActivityHome.this, AddPlaceActivity.class);
                        addPlaceIntent.putExtra(AddPlaceActivity.PARAM_GROUP, homeController.getCurrentGroup());
                        startActivityForResult(addPlaceIntent, PLACE_ACTIVITY_REQUEST);
                    }

                    @Override
                    public void onHistoricClick() {
                        markersController.stopFollowMarker();
                        bottomSheetController.openHistoricBottomSheet(globalData.getUser());
                        groupsListController.hideList();
                    }

                    @Override
                    public void onClickKm() {
                        // Compares the enum's name with DETAIL_MYSELF. The own detail opens the
                        // sensor sheet for the own user, and any other sheet opens it for the
                        // selected user.
                        if (bottomSheetController.getCurrent().name().equals(BottomSheetController.BottomSheetType.DETAIL_MYSELF.toString())) {
                            bottomSheetController.openSensorBottomSheet(globalData.getUser());
                        } else {
                            bottomSheetController.openSensorBottomSheet(homeController.getCurrentUserSelected());
                        }

                    }
                },
                new BottomSheetController.UserDetailBottomSheetListener() {

                    @Override
                    public void onHistoricClick(UserData user) {
                        markersController.stopFollowMarker();
                        bottomSheetController.openHistoricBottomSheet(user);
                        groupsListController.hideList();
                        markersController.stopFollowMarker();
                    }

                    @Override
                    public void onCallClick(UserData user) {
                        // The number dialed is a plus sign followed by the country code and the
                        // phone, concatenated with no separator.
                        showCallDialog("+" + user.getCountryCode() + user.getPhone());
                    }

                    @Override
                    public void onCenterCameraClick(LatLng position) {
                        cameraController.moveCamera(position, cameraController.getZoom(), 1000, null, bottomSheetController.isBottomSheetWasExpanded());
                    }

                    @Override
                    public void onNavigationClick(LatLng position, String mode) {
                        showNavigationDialog(position, mode);
                    }

                    @Override
                    public void onPlaceClick(Place place) {
                        // A tapped place opens AddPlaceActivity with the place as PARAM_POINT. The
                        // same request code as adding is used, and onActivityResult has no branch
                        // for it.
                        Intent viewPlaceIntent = new Intent(ActivityHome.this, AddPlaceActivity.class);
                        viewPlaceIntent.putExtra(AddPlaceActivity.PARAM_POINT, place);
                        startActivityForResult(viewPlaceIntent, PLACE_ACTIVITY_REQUEST);
                    }

                    @Override
                    public void onClickKm() {
                        if (bottomSheetController.getCurrent().name().equals(BottomSheetController.BottomSheetType.DETAIL_MYSELF.toString())) {
                            bottomSheetController.openSensorBottomSheet(globalData.getUser());
                        } else {
                            bottomSheetController.openSensorBottomSheet(homeController.getCurrentUserSelected());
                        }
                    }
                },
                new BottomSheetController.HistoricBottomSheetListener() {
                    @Override
                    public void centerCamera(LatLngBounds bounds) {
                        cameraController.moveCamera(bounds);
                    }

                    @Override
                    public void onPositionRetrieved(List<HistoricalPosition> data) {
                        markersController.addHistoricPositionsMarkers(data);
                    }

                    @Override
                    public void onPositionsFail() {
                        markersController.removeHistoricMarkers(false);
                    }

                    @Override
                    public void onHistoricScroll(LatLng position) {
                        // The moving historic marker is placed with the current map bounds, and
                        // the camera moves only when the controller finds it necessary.
                        markersController.addOrMoveHistoricMarker(position, cameraController.getMapBounds());
                        cameraController.moveCameraIfNeeded(position);
                    }

                    @Override
                    public void onChangeDate(int year, int month, int day) {
                        // The month passed in and out is zero-based, as in DatePicker, and goes to
                        // changeDateHistoric unchanged.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityHome.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                bottomSheetController.changeDateHistoric(year, month, dayOfMonth);
                            }

                        }, year, month, day);

                        // The allowed range runs from now back the configured number of days. For
                        // example, 7 makes the earliest pickable date seven days before today, and
                        // no future date can be picked.
                        int historicalDays = globalData.getFuncionalitiesConfiguration().getHistoricalDataDays();

                        Calendar c = Calendar.getInstance();
                        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

                        c.add(Calendar.DATE, -historicalDays);
                        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());

                        datePickerDialog.show();

                    }

                    @Override
                    public void showPremiumPopup() {
                        showPremiumPop();
                    }


                },
                new BottomSheetController.PlaceBottomSheetListener() {
                    @Override
                    public void onNavigationClick( LatLng position, String mode ) {
                        showNavigationDialog(position, mode);
                    }
                }
        );

        this.bottomSheetController.setCameraController(cameraController);

        // Drives the polling loop: TaskManager calls onNextCall each cycle, and address lookups
        // report back through the two other methods.
        this.taskManager.addCallback(new TaskManager.TaskManagerListener() {
            @Override
            public void onNextCall() {

                // Polls only while the screen is running and a group is selected. Otherwise
                // polling stops, and it resumes only through onStart or restartTaskManager.
                boolean nextCall = isActivityRunning && (homeController.getCurrentGroup() != null);
                if (nextCall) {
                    updateUserPositions();

                } else {
                    try {
                        taskManager.stop();
                    } catch (Exception t) {

                    }
                }
            }

            @Override
            public void onAddressesRetrieved(final ArrayList<UpdateAddressEvent> result) {

                // Results are applied on the UI thread because they change views and adapters.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        for (UpdateAddressEvent addressEvent : result) {
                            homeController.updateAddress(addressEvent);
                            bottomSheetController.updateAddress(addressEvent);
                            bottomSheetController.notifyList();
                        }
                    }
                });
            }

            @Override
            public void onUpdateAddress(final UpdateAddressEvent data) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // While a user detail is shown, single address updates are not applied
                        // here; for that sheet updateUserPositions requests the selected user's
                        // address.
                        if (bottomSheetController.getCurrent() != BottomSheetController.BottomSheetType.DETAIL_USER) {
                            homeController.updateAddress(data);
                            bottomSheetController.updateAddress(data);
                        }
                    }
                });
            }


        });

        groupsListController = new GroupsListController(getApplicationContext(), getWindow().getDecorView(),
                new GroupsListController.GroupsListControllerListener() {
                    @Override
                    public void onCreateGroupClick() {
                        Intent intent = new Intent();
                        intent.setClass(ActivityHome.this, NewGroupActivity.class);
                        startActivityForResult(intent, NEW_GROUP_REQUEST);
                    }

                    @Override
                    public void onGroupClick(String groupId) {

                        // Tapping the group already shown reloads nothing, but the toolbar colour
                        // is reset either way.
                        if (!groupId.equals(homeController.getCurrentGroup().getId())) {
                            loadDataByGroup(groupId);
                            bottomSheetController.hideBottomSheet();
                        }
                        toolbar.setBackgroundColor(ContextCompat.getColor(ActivityHome.this, R.color.colorAccent));


                    }

                    @Override
                    public void onChangeVisibility(final boolean visible, final String groupId) {

                        progressDialog = new CustomProgressDialog(getApplicationContext());
                        homeController.setMyVisibility(visible,
                                groupId,
                                new ChangeVisibilityTask.ChangeVisibilityListener() {
                                    @Override
                                    public void onVisibilityChanged(boolean visible) {
                                        // The sheet shows only the current group's visibility, so
                                        // a change to another group updates nothing there.
                                        if (groupId.equals(homeController.getCurrentGroup().getId()))
                                            bottomSheetController.updateMyVisibility(visible);

                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        Utils.showSnackBar(coordinatorLayout, "Error", Snackbar.LENGTH_SHORT);
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {

                                        }
                                    }
                                });

                    }
                });
    }

    /**
     * Asks before calling; the positive button places the call with ACTION_CALL once CALL_PHONE is
     * granted.
     */
    private void showCallDialog(final String phone) {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.popup_call))
                .setMessage(R.string.popup_call_question)
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // canceled
                    }
                })
                .setPositiveButton(getString(R.string.btn_accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // ACTION_CALL places the call directly, without going through the dialer,
                        // and needs the CALL_PHONE permission, which is asked for first if missing.
                        if (!hasCallPermission(ActivityHome.this)) {
                            return;
                        }
                        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                        phoneIntent.setData(Uri.parse("tel:" + phone));
                        startActivity(phoneIntent);
                    }
                })
                .show();
    }

    private void showNavigationDialog(final LatLng position, final String mode) {

        // A member without a known position gets a snackbar instead of the navigation choice.
        if (position != null) {
            NavigationUtils.showNavigationDialog(this, mode, position.latitude, position.longitude);
        } else {
            Utils.showSnackBar(coordinatorLayout, getString(R.string.user_position_not_founded), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Selects a member and centres on them. The marker is brought to the front and the user
     * recorded as selected, then the camera moves to their last position and follows the marker
     * once the move finishes. A user without a last position throws inside the try; the exception
     * is dropped after the marker and selection have already changed.
     */
    private void onUserListClick(final UserData user) {

        try {
            markersController.bringToFront(user.getId());

            homeController.setCurrentUserSelected(user);
            LatLng userPosition = new LatLng(user.getLastPosition().getLatitude(), user.getLastPosition().getLongitude());
            markersController.stopFollowMarker();
            // Following is stopped before the move, so earlier follow updates don't pull the
            // camera away mid-animation.
            cameraController.moveCamera(userPosition, cameraController.getZoom(), 1000,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            markersController.followMarker(user.getId());
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, bottomSheetController.isBottomSheetWasExpanded());
        } catch (Exception e) {

        }
    }

    /**
     * Applies one own location fix: it stores it for later redraws, moves the own marker, records
     * the position in the controller, requests the own address and passes the result to the sheet.
     */
    private void updateMyPosition(Location location) {
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        this.mySelfLatLng = position;
        this.markersController.addOrMoveMyselfMarker(this.homeController.getUser().getAvatarUrl(), position, this.cameraController.getMapBounds());
        LastPosition mySelfLastPosition = this.homeController.updateMySelfPosition(this, location);
        this.homeController.updateMySelfAddress(this.taskManager);
        this.bottomSheetController.updateMyPosition(mySelfLastPosition);
    }

    /**
     * One polling cycle. It fetches all member positions with the login token, then moves markers
     * and refreshes whichever sheet is showing.
     */
    private void updateUserPositions() {
        this.homeController.updateUserPositions(this.globalData.getToken(), new GetUsersPositionsTask.GetUsersPositionsListener() {
            @Override
            public void onUserPositionsRetrieved(Map<String, LastPosition> positions) {


                homeController.updateLocations(positions);


                if (homeController.getCurrentGroup() != null) {
                    for (UserData item : homeController.getCurrentGroup().getUsers()) {
                        // Only members whose status is 1 get markers; others are skipped.
                        if (item.getStatus() != 1) {
                            continue;
                        }

                        // The own user is drawn from location fixes, not from polling; hidden
                        // members and members without a position get no marker.
                        if (!item.getId().equals(homeController.getUser().getId()) && item.isVisible()
                                && item.getLastPosition() != null) {
                            markersController.addOrMoveUserMarker(item, cameraController.getMapBounds());
                        }
                    }
                }

                // With a user detail open, only the selected user's address is refreshed, and
                // route times are recomputed from the own position to theirs while the sheet is
                // expanded. Any other sheet gets addresses for its type and the full member list.
                if (bottomSheetController.getCurrent() == BottomSheetController.BottomSheetType.DETAIL_USER) {
                    if (homeController.getCurrentUserSelected() != null) {

                        homeController.updateAddressUser(taskManager, homeController.getCurrentUserSelected().getId());
                        if (bottomSheetController.isBottomSheetWasExpanded()) {
                            bottomSheetController.updateRouteTimes(
                                    new LatLng(homeController.getUser().getLastPosition().getLatitude(), homeController.getUser().getLastPosition().getLongitude()),
                                    new LatLng(homeController.getCurrentUserSelected().getLastPosition().getLatitude(), homeController.getCurrentUserSelected().getLastPosition().getLongitude()));
                        }

                        bottomSheetController.updateData(homeController.getCurrentUserSelected());
                    }
                } else {
                    homeController.updateAddressesTask(taskManager, bottomSheetController.getCurrent());
                    bottomSheetController.updateData(homeController.getCurrentGroup().getUsers());
                }


            }
        });
    }

    /**
     * Switches to another group by fetching its info with the token stored in shared preferences.
     * A null result shows a toast and keeps the current group. After 400 ms the dialog is
     * dismissed and, if no sheet is showing, the users list opens.
     */
    private void loadDataByGroup(String groupId) {
        progressDialog = new CustomProgressDialog(this);
        String token = this.sharedPreferencesManager.readPreference("shared_preferences_token", "");

        this.homeController.changeGroup(token, groupId, new GetGroupInfoTask.GetGroupInfoListener() {
            @Override
            public void onGroupInfoRetrieved(GroupInfoData groupInfoData) {

                if (groupInfoData == null) {
                    Toast.makeText(getApplicationContext(), "Error loading group", Toast.LENGTH_LONG).show();
                } else {
                    updateUIChangeGroup(groupInfoData);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }

                        if (bottomSheetController.getCurrent() == BottomSheetController.BottomSheetType.NOTHING) {
                            bottomSheetController.openUsersList();
                        }

                    }
                }, 400);
            }
        });
    }

    /**
     * Makes the fetched group current and redraws everything for it, addresses included.
     */
    private void updateUIChangeGroup(GroupInfoData groupInfoData) {
        this.homeController.setCurrentGroup(groupInfoData);

        toolbarTitle.setText(homeController.getCurrentGroup().getName());
        toolbarSubtitle.setVisibility(View.GONE);

        this.drawerController.populateGroup(this.homeController.getCurrentGroup());


        updateGroupData(groupInfoData.getUsers(), groupInfoData.getPlaces(), true);
        // updateGroupData clears the map, so the own marker is drawn again at the last stored fix.
        this.markersController.addOrMoveMyselfMarker(homeController.getUser().getAvatarUrl(), this.mySelfLatLng, this.cameraController.getMapBounds());

    }

    /**
     * Computes each current member's distance from the own position, orders the list and redraws
     * all markers and the users list. usersData needs at least one entry, because subList(1, size)
     * throws on an empty list.
     */
    private void updateGroupData(final ArrayList<UserData> usersData, final ArrayList<Place> placesData, boolean updateAddresses) {
        for (UserData currentGroupUser : this.homeController.getCurrentGroup().getUsers()) {
            try {

                if (!currentGroupUser.isVisible()) {
                    // Hidden members get Integer.MAX_VALUE - 1, one less than the
                    // Integer.MAX_VALUE given when the distance cannot be computed, for example
                    // when a position is null. The own entry keeps its stored distance.
                    currentGroupUser.setDistance(Integer.MAX_VALUE - 1);
                } else {
                    if (!currentGroupUser.getId().equals(this.homeController.getUser().getId())) {
                        currentGroupUser.setDistance(LocationUtils.getDistanceBetweenTwoLocations(
                                this.homeController.getUser().getLastPosition().getLatitude(), this.homeController.getUser().getLastPosition().getLongitude(),
                                currentGroupUser.getLastPosition().getLatitude(), currentGroupUser.getLastPosition().getLongitude()));
                    }
                }
            } catch (Exception e) {
                currentGroupUser.setDistance(Integer.MAX_VALUE);
            }
        }

        // Sorted first with MySelfComparator keyed on the own id, then every entry after index 0
        // is sorted by distance through a subList view, which sorts the backing list in place. The
        // first entry therefore stays wherever the first sort put it.
        Collections.sort(usersData, new MySelfComparator(this.globalData.getUser().getId()));
        Collections.sort(usersData.subList(1, usersData.size()), new DistanceComparator());


        // Clearing the map removes every marker, the own and historic ones included, before
        // members and places are drawn again.
        this.map.clear();
        this.markersController.addUsersMarker(usersData);
        this.markersController.addPlacesMarkers(placesData);
        this.bottomSheetController.setInitialUsersListData(usersData);

        if (updateAddresses) {
            this.homeController.updateAddressesTask(this.taskManager, null);
        }

        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Toggles the group list from the toolbar and collapses the sheet so the two don't overlap.
     */
    void groupSelectorClick() {
        groupsListController.onClickToolbar();
        bottomSheetController.collapseBottomSheet();
    }

    /**
     * Opens the SOS dialog at the own last position with the own marker's image, or the premium
     * popup where SOS needs premium, as the drawer's SOS entry does.
     */
    void sosClick() {
        // The premium popup appears only when SOS is marked premium-only and the user is not
        // premium.
        if (globalData.getPremiumFunctionalities().isSOS() && !globalData.isPremium()) {
            showPremiumPop();
            return;
        }

        try {
            LastPosition mySelfPosition = homeController.getUser().getLastPosition();
            // Without an own last position, the exception is logged and no dialog appears.
            showSosDialog(SosDialog.newInstance(mySelfPosition.getLatitude(), mySelfPosition.getLongitude(), R.drawable.avatar_default));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the SOS dialog with the callback that runs sosCall once it sends or cancels. */
    void showSosDialog(SosDialog dialog) {
        dialog.setCallback(new SosDialog.SosDialogListener() {
            @Override
            public void onSosCall() {
                sosCall();
            }
        });

        dialog.show(getSupportFragmentManager(), "sosDialog");
    }

    /**
     * Handles results from the screens started here. The whole body sits in a NullPointerException
     * catch, so a missing extra or null data only logs a stack trace.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        try {

            if (requestCode == NEW_GROUP_REQUEST) {
                if (resultCode == RESULT_OK) {
                    String newGroupId = data.getStringExtra(PARAM_ID_NEW_GROUP);
                    if (!StringUtils.isEmptyOrNull(newGroupId)) {
                        reloadGroupsList(newGroupId);
                    }
                }
            } else if (requestCode == INVITE_USER_REQUEST) {
                if (resultCode == RESULT_OK) {
                    // After inviting, the current group is fetched again so new members appear.
                    loadDataByGroup(homeController.getCurrentGroup().getId());
                }
            } else if (requestCode == EDIT_PROFILE_REQUEST) {
                if (resultCode == RESULT_OK) {
                    // After a profile edit the own marker is replaced with the new avatar at the
                    // stored own position, the sheet and drawer are refreshed, and the current
                    // group is reloaded.
                    this.markersController.replaceMySelfMarker(this.homeController.getUser().getAvatarUrl(), new LatLng(this.homeController.getUser().getLastPosition().getLatitude(), this.homeController.getUser().getLastPosition().getLongitude()), this.cameraController.getMapBounds());
                    this.bottomSheetController.updateMyAvatar(this.homeController.getUser().getAvatarUrl());
                    this.drawerController.populateUserData(this.homeController.getUser());
                    reloadGroupsList(this.homeController.getCurrentGroup().getId());
                }
            } else if (requestCode == GESTION_GROUP_REQUEST) {
                if (resultCode == RESULT_OK) {
                    String newGroupId = data.getStringExtra(PARAM_ID_NEW_GROUP);
                    if (!StringUtils.isEmptyOrNull(newGroupId)) {
                        reloadGroupsList(newGroupId);
                    }
                } else if (resultCode == 2) {
                    // group deleted
                    Utils.showSnackBar(coordinatorLayout, getString(R.string.group_deleted), Snackbar.LENGTH_LONG);
                    String newGroupId = data.getStringExtra(PARAM_ID_NEW_GROUP);
                    reloadGroupsList(newGroupId);
                } else if (resultCode == 3) {
                    // group left
                    Utils.showSnackBar(coordinatorLayout, getString(R.string.group_leaved), Snackbar.LENGTH_LONG);
                    String newGroupId = data.getStringExtra(PARAM_ID_NEW_GROUP);
                    reloadGroupsList(newGroupId);
                } else if (resultCode == 4) {
                    loadDataByGroup(homeController.getCurrentGroup().getId());
                }
            } else if (requestCode == UPDATE_GROUPS_REQUEST && resultCode == RESULT_OK) {
                // The inbox names the group it answered for; Search tells only whether a group was joined.
                String newGroupId = data.getStringExtra(PARAM_ID_NEW_GROUP);
                if (!StringUtils.isEmptyOrNull(newGroupId)) {
                    reloadGroupsList(newGroupId);
                } else if (data.getBooleanExtra(PARAM_UPDATE_GROUPS, false)) {
                    reloadGroupsList(homeController.getCurrentGroup().getId());
                }
            } else if (requestCode == SHARE_POSITION_LINK_REQUEST) {

                // Runs for any result code. It adds a share-link avatar only when the login data
                // holds an active link and no SHARE_URL avatar is stored yet. onActivityResult
                // runs before onResume, whose setupTimerAvatars call shows the new avatar.
                SharePositionLinkResponse mSharedLink = globalData.getActiveLink();
                if (mSharedLink != null) {

                    boolean finded = false;

                    for (TimerAvatar ta : GlobalDataManager.getInstance(this).getTimerAvatars()) {
                        if (ta.getType() == TimerAvatar.TIMER_TYPE.SHARE_URL) {
                            finded = true;
                            break;
                        }
                    }


                    if (!finded) {
                        Date date = StringUtils.parseDate(mSharedLink.getExpirationDate());
                        if (date != null) {
                            GlobalDataManager.getInstance(getApplicationContext()).getTimerAvatars().add(new ShareUrlAvatar(getApplicationContext(),
                                    date.getTime(),
                                    timerAvatarListener));
                        }
                    }


                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refetches the user's groups with the login token, asking for newGroupId to be the selected
     * one, and redraws the screen for the group that comes back.
     */
    private void reloadGroupsList(String newGroupId) {

        this.homeController.reloadGroups(this.globalData.getToken(), newGroupId, new ReloadGroupsTask.ReloadGroupsListener() {
            @Override
            public void onGroupsRetrieved(GroupInfoData selectedGroup, List<GroupInfoData> groupsList) {
                // The new selection is applied whenever there is a selected group: the list holds the
                // other groups only, so it is empty when one group is left. The progress dialog is
                // dismissed either way.
                if (selectedGroup != null && groupsList != null) {
                    globalData.setSelectedGroup(selectedGroup);
                    globalData.setGroups(groupsList);
                    groupsListController.reloadGroupInfoData();
                    updateUIChangeGroup(selectedGroup);
                }

                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onChangeNav(Class<?> cls) {
        // Opening notifications resets the unread count to 0 in both the controller's user and the
        // login data's user, and shows the plain menu icon.
        if (cls == NotificationsActivity.class) {
            toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hambuguer, null));
            this.homeController.getUser().setUnreadNotifications(0);
            this.globalData.getUser().setUnreadNotifications(0);
        }

        Intent i = new Intent(this, cls);
        // Search and the inbox report group changes back; a new task would cancel their result.
        if (cls == SearchGroupsActivity.class || cls == NotificationsActivity.class) {
            startActivityForResult(i, UPDATE_GROUPS_REQUEST);
            return;
        }
        // Other targets are started with FLAG_ACTIVITY_NEW_TASK and not for a result.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void onChangeNavExtraGroup() {
        // The current group is passed along; onActivityResult handles what group management
        // reports back.
        Intent i = new Intent(this, GroupGestionActivity.class);
        i.putExtra(GroupGestionActivity.PARAM_GROUP, this.homeController.getCurrentGroup());
        startActivityForResult(i, GESTION_GROUP_REQUEST);
    }

    @Override
    public void onChangeNavForResult(int request, Class<?> cls) {
        Intent i = new Intent(this, cls);
        startActivityForResult(i, request);
    }

    @Override
    public void showNoGroupPopup() {

        new AlertDialog.Builder(this)
                .setMessage("You need a group to do this action")
                .setPositiveButton(getString(R.string.btn_accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Copies each stored avatar not already in the strip into it, attaching the action its tap
     * runs. The action depends on the type: a share link opens SharePositionActivity, a received
     * SOS opens that member, and an own SOS opens the SOS dialog. Whether an avatar is already
     * present depends on TimerAvatar's equals.
     */
    public void setupTimerAvatars() {
        for (final TimerAvatar ta : GlobalDataManager.getInstance(this).getTimerAvatars()) {
            if (!this.timerAdapter.getData().contains(ta)) {
                if (ta.getType() == TimerAvatar.TIMER_TYPE.SHARE_URL) {
                    Runnable launchIntentRunnable = new Runnable() {
                        @Override
                        public void run() {
                            onChangeNavForResult(SHARE_POSITION_LINK_REQUEST, SharePositionActivity.class);
                        }
                    };

                    ((ShareUrlAvatar) ta).setActionRunnable(launchIntentRunnable);
                } else if (ta.getType() == TimerAvatar.TIMER_TYPE.SOS_RECEIVE) {

                    // Opens the member in SOS. In the current group, a match that is visible and
                    // has status 1 is selected, followed and opened in detail, and the toolbar
                    // turns red.
                    Runnable launchIntentRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                groupsListController.hideList();
                                boolean finded = false;

                                if (homeController.getCurrentGroup() != null && (homeController.getCurrentGroup().getId().equals(((SosReceiveAvatar) ta).getGroupId()))) {
                                    try {
                                        for (UserData user : homeController.getCurrentGroup().getUsers()) {

                                            if (user.getId().equals(((SosReceiveAvatar) ta).getUserId()) && user.isVisible() && user.getStatus() == 1) {
                                                onUserListClick(user);
                                                markersController.selectMarker(user);
                                                openUserDetailInfo(user);
                                                toolbar.setBackgroundColor(ContextCompat.getColor(ActivityHome.this, R.color.red));
                                                finded = true;
                                                break;
                                            }
                                        }

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                } else {

                                    // The SOS group is not the current one, but the current group
                                    // is searched first anyway; without a match, the groups are
                                    // reloaded with the SOS group selected.
                                    try {
                                        for (UserData user : homeController.getCurrentGroup().getUsers()) {
                                            if (user.getId().equals(((SosReceiveAvatar) ta).getUserId()) && user.isVisible() && user.getStatus() == 1) {
                                                finded = true;
                                                onUserListClick(user);
                                                markersController.selectMarker(user);
                                                openUserDetailInfo(user);
                                                toolbar.setBackgroundColor(ContextCompat.getColor(ActivityHome.this, R.color.red));
                                                break;
                                            }
                                        }
                                    } catch (NullPointerException e) {

                                    }

                                    if (!finded) {
                                        homeController.reloadGroups(globalData.getToken(), ((SosReceiveAvatar) ta).getGroupId(), new ReloadGroupsTask.ReloadGroupsListener() {
                                            @Override
                                            public void onGroupsRetrieved(GroupInfoData selectedGroup, List<GroupInfoData> groupsList) {


                                                // Here an empty group list applies nothing, unlike
                                                // reloadGroupsList. After switching, the same member
                                                // search runs in the newly selected group.
                                                if (selectedGroup != null && groupsList != null && !groupsList.isEmpty()) {
                                                    globalData.setSelectedGroup(selectedGroup);
                                                    globalData.setGroups(groupsList);
                                                    groupsListController.reloadGroupInfoData();
                                                    updateUIChangeGroup(selectedGroup);

                                                    try {
                                                        for (UserData user : homeController.getCurrentGroup().getUsers()) {
                                                            if (user.getId().equals(((SosReceiveAvatar) ta).getUserId()) && user.isVisible() && user.getStatus() == 1) {
                                                                onUserListClick(user);
                                                                markersController.selectMarker(user);
                                                                openUserDetailInfo(user);
                                                                toolbar.setBackgroundColor(ContextCompat.getColor(ActivityHome.this, R.color.red));
                                                                break;
                                                            }
                                                        }
                                                    } catch (NullPointerException e) {

                                                    }
                                                }

                                                try {
                                                    progressDialog.dismiss();
                                                } catch (Exception e) {
                                                }

                                            }
                                        });
                                    }
                                }

                            } catch (Exception e) {

                            }

                        }
                    };

                    ((SosReceiveAvatar) ta).setActionRunnable(launchIntentRunnable);
                } else if (ta.getType() == TimerAvatar.TIMER_TYPE.SOS_SEND) {
                    Runnable launchIntentRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The own SOS avatar opens the dialog without a position or image,
                                // unlike sosClick.
                                showSosDialog(SosDialog.newInstance());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    ((SosSendAvatar) ta).setActionRunnable(launchIntentRunnable);
                }

                // Appended in the order of the stored list, and the whole strip is redrawn.
                this.timersList.add(ta);
                this.timerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the detail sheet for a member with the own position and the group's places. When its
     * animation ends the member is centred and followed. Without an own last position only a
     * snackbar is shown.
     */
    private void openUserDetailInfo(final UserData user) {

        try {
            if (homeController.getUser().getLastPosition() != null) {
                toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null));
                toolbarTitle.setText(user.getName());
                toolbarSubtitle.setText(homeController.getCurrentGroup().getName());
                toolbarSubtitle.setVisibility(View.VISIBLE);

                LastPosition mySelfPosition = homeController.getUser().getLastPosition();

                bottomSheetController.openUserDetailBottomSheet(
                        user,
                        new LatLng(mySelfPosition.getLatitude(), mySelfPosition.getLongitude()),
                        homeController.getCurrentGroup().getPlaces(),
                        new BottomSheetController.BottomSheetAnimateListener() {
                            @Override
                            public void onFinishAnimateUserDetail() {
                                onUserListClick(user);
                            }
                        });
                groupsListController.hideList();
            } else {
                Utils.showSnackBar(coordinatorLayout, getString(R.string.location_unknown), Snackbar.LENGTH_SHORT);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    /**
     * Drops every avatar that is flagged removed or whose finish time has passed. For example, a
     * finish time one second before System.currentTimeMillis() is dropped, while one still in the
     * future stays. With no scheduler, the chain runs synchronously on the calling thread.
     */
    public void removeTimeAvatar() {

        Observable.fromIterable(timerAdapter.getData())
                .filter(new Predicate<TimerAvatar>() {
                    @Override
                    public boolean test(@NonNull TimerAvatar timerAvatar) throws Exception {

                        return timerAvatar.isRemoved() || timerAvatar.getFinishDate() < System.currentTimeMillis();
                    }
                }).subscribe(new Observer<TimerAvatar>() {

            List<TimerAvatar> timersToRemove;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                timersToRemove = new ArrayList<>();
            }

            @Override
            public void onNext(@NonNull TimerAvatar timerAvatar) {
                timersToRemove.add(timerAvatar);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

                // Removal waits for onComplete, after the iteration over the adapter's list has
                // ended, so the list is not modified while it is being iterated. Matches are
                // removed from both the strip and the stored list.
                timerAdapter.getData().removeAll(timersToRemove);
                GlobalDataManager.getInstance(getApplicationContext()).getTimerAvatars().removeAll(timersToRemove);

                timerAdapter.notifyDataSetChanged();
                // The toolbar returns to the accent colour even when nothing was removed.
                toolbar.setBackgroundColor(ContextCompat.getColor(ActivityHome.this, R.color.colorAccent));
            }
        });
    }

    /**
     * Adds an own-SOS avatar from the login data's active SOS when no SOS_SEND avatar is stored,
     * so one dropped earlier comes back while that SOS is still recorded.
     */
    private void addSosSendIfNeed() {

        boolean finded = false;

        for (TimerAvatar timer : GlobalDataManager.getInstance(this).getTimerAvatars()) {

            if (timer.getType() == TimerAvatar.TIMER_TYPE.SOS_SEND) {
                finded = true;
                break;
            }
        }

        if (!finded) {

            ActiveSOS activeSOS = globalData.getActiveSOS();
            if (activeSOS != null) {
                Date date = StringUtils.parseDate(activeSOS.getEndDate());
                if (date != null) {

                    SosSendAvatar sosSendAvatar = new SosSendAvatar(getApplicationContext(), date.getTime(), timerAvatarListener);
                    if (!GlobalDataManager.getInstance(this).getTimerAvatars().contains(sosSendAvatar)) {
                        GlobalDataManager.getInstance(this).getTimerAvatars().add(sosSendAvatar);
                    }
                }
            }
        }
    }

    /**
     * Called by the SOS dialog. It stores an own-SOS avatar for the active SOS unless an equal one
     * exists, then purges and refreshes the strip.
     */
    @Override
    public void sosCall() {
        ActiveSOS activeSOS = globalData.getActiveSOS();
        if (activeSOS != null) {
            Date date = StringUtils.parseDate(activeSOS.getEndDate());
            if (date != null) {

                SosSendAvatar sosSendAvatar = new SosSendAvatar(getApplicationContext(), date.getTime(), timerAvatarListener);
                if (!GlobalDataManager.getInstance(getApplicationContext()).getTimerAvatars().contains(sosSendAvatar)) {
                    GlobalDataManager.getInstance(getApplicationContext()).getTimerAvatars().add(sosSendAvatar);
                }
            }
        }
        removeTimeAvatar();
        setupTimerAvatars();
    }

    /**
     * Initialised when the instance is constructed, before onCreate, so initTimers can already
     * hand it to avatars. An avatar's onRemove call triggers a purge.
     */
    TimerAvatar.TimerAvatarListener timerAvatarListener = new TimerAvatar.TimerAvatarListener() {
        @Override
        public void onRemove() {

            removeTimeAvatar();
        }
    };

}
