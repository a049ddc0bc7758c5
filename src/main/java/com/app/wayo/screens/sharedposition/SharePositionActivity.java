/*
 * Lets the user pick one of seven durations, asks the server for a position-sharing link of that
 * length, shares it through an app chosen from a custom dialog, and then activates it and counts
 * down to its expiry. The link passes through two fields: generateLink stores the not-yet-active
 * link in mGenerateLinkResponse, and onItemClick activates it into mSharedLink. The activated link
 * is also written to the global data, so init can restore it when the screen is opened again.
 * populateData switches the screen between the duration picker and the active-link view with its
 * countdown and cancel button, and it runs again after every change to mSharedLink. A broadcast
 * alarm is set for the expiry time, while the countdown and dropActiveLink clear the link from
 * this screen when it ends or is cancelled.
 */
package com.app.wayo.screens.sharedposition;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wayo.R;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.components.layout.ButtonCustomFont;
import com.app.wayo.components.layout.CustomProgressDialog;
import com.app.wayo.components.layout.TextViewCustomFont;
import com.app.wayo.components.popups.baseclasses.PopUpDialogListener;
import com.app.wayo.components.popups.chooserdialog.ChooserDialog;
import com.app.wayo.components.timerAvatars.TimerAvatar;
import com.app.wayo.entities.httpRequest.shareposition.ActivateSharePositionLinkRequest;
import com.app.wayo.entities.httpRequest.shareposition.CancelActiveSharePositionLinkRequest;
import com.app.wayo.entities.httpRequest.shareposition.SharePositionLinkRequest;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.entities.httpResponse.shareposition.SharePositionLinkResponse;
import com.app.wayo.services.SharePositionLinkAlarmReceiver;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the duration rows and buttons, as the item listener for the
 * share-target dialog, and as the button listener for popups.
 */
public class SharePositionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopUpDialogListener {
    Toolbar toolbar;
    TextView toolbarSubtitle;
    TextView toolbarTitle;
    RelativeLayout sharePositionTime1;
    RelativeLayout sharePositionTime2;
    RelativeLayout sharePositionTime3;
    RelativeLayout sharePositionTime4;
    RelativeLayout sharePositionTime5;
    RelativeLayout sharePositionTime6;
    RelativeLayout sharePositionTime7;
    RelativeLayout sharePositionSelectTimeContent;
    TextViewCustomFont shareUrlTv;
    CoordinatorLayout coordinatorLayout;
    TextView infoTev;
    LinearLayout timesContainer;
    TextViewCustomFont mTextTop;
    ButtonCustomFont shareLinkBtn;
    ButtonCustomFont mCancelLinkBtn;
    LinearLayout mCancelContainer;
    TextViewCustomFont mCountDownTev;

    public static final String PARAM_SHARED_LINK = "param_shared_link";
    private boolean someOneClicked = false;

    /**
     * The three request handles are kept so onDestroy can cancel any of them that is still in
     * flight.
     */
    private Call<SharePositionLinkResponse> mGenerateLinkCall;
    private Call<SharePositionLinkResponse> mActivateLinkCall;
    private Call<Void> mCancelLinkCall;

    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Read once in init, with an empty string when no token is stored, and sent with every request
     * this screen makes.
     */
    private String mToken;
    private UsersService mUsersService;
    /**
     * The most recently generated link, whose id onItemClick sends for activation; populateData
     * also points it at the active link.
     */
    private SharePositionLinkResponse mGenerateLinkResponse;
    /**
     * Share targets found by activateLink, sorted by display name; onItemClick indexes into this
     * list with the dialog's row position, so the dialog rows must follow the same order.
     */
    private List<ResolveInfo> mLaunchablesData;
    private ChooserDialog mChooserDialog;
    CustomProgressDialog progressDialog;
    private CountDownTimer mCountDownTimer;

    public static final String PARAM_USER_DATA = "param_user_data";
    public static final String PARAM_TIMER_AVATAR = "param_timer_avatar";

    private LoginRegisterResponse global;

    /**
     * The currently active link, or null when there is none; populateData uses it to decide which
     * view to show.
     */
    SharePositionLinkResponse mSharedLink;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_position);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarSubtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        sharePositionTime1 = (RelativeLayout) findViewById(R.id.share_position_time1);
        sharePositionTime2 = (RelativeLayout) findViewById(R.id.share_position_time2);
        sharePositionTime3 = (RelativeLayout) findViewById(R.id.share_position_time3);
        sharePositionTime4 = (RelativeLayout) findViewById(R.id.share_position_time4);
        sharePositionTime5 = (RelativeLayout) findViewById(R.id.share_position_time5);
        sharePositionTime6 = (RelativeLayout) findViewById(R.id.share_position_time6);
        sharePositionTime7 = (RelativeLayout) findViewById(R.id.share_position_time7);
        sharePositionSelectTimeContent = (RelativeLayout) findViewById(R.id.share_position_select_time_content);
        shareUrlTv = (TextViewCustomFont) findViewById(R.id.share_url_tv);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        infoTev = (TextView) findViewById(R.id.info_tev);
        timesContainer = (LinearLayout) findViewById(R.id.times_container);
        mTextTop = (TextViewCustomFont) findViewById(R.id.share_position_text_top);
        shareLinkBtn = (ButtonCustomFont) findViewById(R.id.share_position_share_link_btn);
        mCancelLinkBtn = (ButtonCustomFont) findViewById(R.id.share_position_cancel_link_btn);
        mCancelContainer = (LinearLayout) findViewById(R.id.cancel_container);
        mCountDownTev = (TextViewCustomFont) findViewById(R.id.count_down);
        init();
    }

    /**
     * Called once from onCreate, after every view has been bound, because it attaches listeners to
     * those views.
     */
    void init() {
        setSupportActionBar(toolbar);
        toolbarTitle.setText(getResources().getString(R.string.share_position_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        sharePositionTime1.setOnClickListener(this);
        sharePositionTime2.setOnClickListener(this);
        sharePositionTime3.setOnClickListener(this);
        sharePositionTime4.setOnClickListener(this);
        sharePositionTime5.setOnClickListener(this);
        sharePositionTime6.setOnClickListener(this);
        sharePositionTime7.setOnClickListener(this);
        shareLinkBtn.setOnClickListener(this);
        mCancelLinkBtn.setOnClickListener(this);

        mUsersService = ServicesFactory.getInstance().getUsersService();
        sharedPreferencesManager = new SharedPreferencesManager(this);
        // The token comes from preferences, so requests go out with an empty token if the user
        // never stored one.
        mToken = sharedPreferencesManager.readPreference("shared_preferences_token", "");

        // First pass with mSharedLink still null, so the picker is shown with an empty URL before
        // any stored link is checked.
        populateData();

        // Restores a link activated in an earlier visit from the global data, but only while it
        // has not expired; an expired one is removed from the global data so it is not checked
        // again.
        global = GlobalDataManager.getInstance(this).getGlobalData();
        SharePositionLinkResponse activeLink = global.getActiveLink();
        if (activeLink != null ) {
            if (isExpired(activeLink.getExpirationDate())) {
                global.setActiveLink(null);
            } else {
                mSharedLink = activeLink;
                populateData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An enqueued Retrofit call reports isExecuted() as true, so only calls that were actually
        // started are cancelled, which stops their callbacks from touching views after
        // destruction.
        if (mGenerateLinkCall != null && mGenerateLinkCall.isExecuted()) {
            mGenerateLinkCall.cancel();
        }

        if (mActivateLinkCall != null && mActivateLinkCall.isExecuted()) {
            mActivateLinkCall.cancel();
        }

        if (mCancelLinkCall != null && mCancelLinkCall.isExecuted()) {
            mCancelLinkCall.cancel();
        }

        // Stops the timer so that onFinish cannot run populateData and dropActiveLink on a
        // destroyed screen.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The seven rows map to duration indexes 0 to 6 in layout order, and the index is sent
            // as is in the request; each row first clears the others so only one appears selected.
            case R.id.share_position_time1:
                disableSelecteds();
                sharePositionTime1.setSelected(true);
                someOneClicked = true;
                generateLink(0);
                break;
            case R.id.share_position_time2:
                disableSelecteds();
                sharePositionTime2.setSelected(true);
                someOneClicked = true;
                generateLink(1);
                break;
            case R.id.share_position_time3:
                disableSelecteds();
                sharePositionTime3.setSelected(true);
                someOneClicked = true;
                generateLink(2);
                break;
            case R.id.share_position_time4:
                disableSelecteds();
                sharePositionTime4.setSelected(true);
                someOneClicked = true;
                generateLink(3);
                break;
            case R.id.share_position_time5:
                disableSelecteds();
                sharePositionTime5.setSelected(true);
                someOneClicked = true;
                generateLink(4);
                break;
            case R.id.share_position_time6:
                disableSelecteds();
                sharePositionTime6.setSelected(true);
                someOneClicked = true;
                generateLink(5);
                break;
            case R.id.share_position_time7:
                disableSelecteds();
                sharePositionTime7.setSelected(true);
                someOneClicked = true;
                generateLink(6);
                break;
            // Sharing needs a URL already shown, which activateLink checks before it opens the
            // dialog.
            case R.id.share_position_share_link_btn:
                activateLink();
                break;
            case R.id.share_position_cancel_link_btn:
                cancelLink();
                break;
        }

    }

    /**
     * A null URL empties the text and shows a dash hint; activateLink treats that empty text as
     * "no link generated yet".
     */
    private void reloadShareUrl(String url) {
        if (url == null) {
            shareUrlTv.setText("");
            shareUrlTv.setHint(" - ");
        } else {
            shareUrlTv.setText(url);
        }
    }

    private void disableSelecteds() {
        sharePositionTime1.setSelected(false);
        sharePositionTime2.setSelected(false);
        sharePositionTime3.setSelected(false);
        sharePositionTime4.setSelected(false);
        sharePositionTime5.setSelected(false);
        sharePositionTime6.setSelected(false);
        sharePositionTime7.setSelected(false);
    }

    void activateLink() {

        // Empty text means no link has been generated or restored, so the user is told to pick a
        // duration first.
        if (shareUrlTv.getText().length() == 0) {
            Utils.showSnackBar(coordinatorLayout, getResources().getString(R.string.share_position_must_click), Snackbar.LENGTH_LONG);
            return;
        }
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Finds every activity that accepts plain-text ACTION_SEND and sorts them by label, giving
        // the list whose positions onItemClick relies on.
        final PackageManager pm = getPackageManager();
        mLaunchablesData = pm.queryIntentActivities(intent, 0);
        Collections.sort(mLaunchablesData, new ResolveInfo.DisplayNameComparator(pm));

        // The dialog is built only on the first share and shown again afterwards, so later calls
        // refresh mLaunchablesData but not the intent the dialog was built with.
        if (mChooserDialog == null) {
            mChooserDialog = new ChooserDialog(this, intent);
            mChooserDialog.init(this);
        } else {
            mChooserDialog.show();
        }

    }

    /**
     * Only reachable from the cancel button, which populateData shows only when mSharedLink holds
     * an active link, so getLinkId has a link to read.
     */
    void cancelLink() {
        showLoading();
        mCancelLinkCall = mUsersService.cancelShareLinkPositionLink(new CancelActiveSharePositionLinkRequest(mToken, mSharedLink.getLinkId()));
        mCancelLinkCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // The link is cleared before populateData so the picker view comes back;
                    // dropActiveLink then stops the countdown and clears the global copy.
                    mSharedLink = null;
                    populateData();
                    dropActiveLink(SharePositionActivity.this);
                } else {
                    showError();
                }

                hideLoading();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showError();
                hideLoading();
            }
        });


    }

    /**
     * The link created here is not active yet; it is stored and shown, and only sent for
     * activation once the user shares it in onItemClick.
     */
    private void generateLink(int time) {
        showLoading();
        if (mUsersService != null) {
            mGenerateLinkCall = mUsersService.generateSharePositionLink(new SharePositionLinkRequest(mToken, time));
            mGenerateLinkCall.enqueue(new Callback<SharePositionLinkResponse>() {
                @Override
                public void onResponse(Call<SharePositionLinkResponse> call, Response<SharePositionLinkResponse> response) {
                    if (response.isSuccessful()) {
                        mGenerateLinkResponse = response.body();
                        String link = mGenerateLinkResponse.getLink();
                        reloadShareUrl(link);
                    } else {
                        showError();
                    }
                    hideLoading();
                }

                @Override
                public void onFailure(Call<SharePositionLinkResponse> call, Throwable t) {
                    showError();
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
        // Builds an explicit ACTION_SEND intent for the chosen app, with the text currently shown
        // as the URL.
        if (mLaunchablesData == null || mLaunchablesData.size() == 0) return;
        Intent intent = new Intent();
        ResolveInfo launchable = mLaunchablesData.get(postion);
        ActivityInfo activity = launchable.activityInfo;
        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(name);
        intent.putExtra(Intent.EXTRA_TEXT, shareUrlTv.getText());
        startActivity(intent);

        // Activation runs only when no link is active yet; sharing an already active link again
        // just opens the chosen app.
        mChooserDialog.dismiss();

        if (mSharedLink == null && mUsersService != null) {
            // Activates the link from the last generateLink response, then stores the result on
            // this screen and globally, sets the expiry alarm and switches to the countdown view.
            mActivateLinkCall = mUsersService.activateSharePositionLink(new ActivateSharePositionLinkRequest(mToken, mGenerateLinkResponse.getLinkId()));
            mActivateLinkCall.enqueue(new Callback<SharePositionLinkResponse>() {
                @Override
                public void onResponse(Call<SharePositionLinkResponse> call, Response<SharePositionLinkResponse> response) {
                    if (response.isSuccessful()) {
                        mSharedLink = response.body();
                        global.setActiveLink(mSharedLink);
                        setupAlarm(mSharedLink.getExpirationDate());
                        populateData();
                    } else {
                        showError();
                    }
                }

                @Override
                public void onFailure(Call<SharePositionLinkResponse> call, Throwable t) {
                    showError();
                }
            });
        }
    }

    /**
     * The picker view is shown when there is no link, no URL, a status other than 1, or an expiry
     * time in the past; otherwise the active view with countdown and cancel button is shown.
     */
    private void populateData() {

        if (mSharedLink == null ||
                mSharedLink.getLink() == null ||
                mSharedLink.getStatus() != 1 ||
                isExpired(mSharedLink.getExpirationDate())) {

            mCancelContainer.setVisibility(View.GONE);
            mTextTop.setText(getString(R.string.share_position_text));
            timesContainer.setVisibility(View.VISIBLE);
            infoTev.setVisibility(View.VISIBLE);

            // A link that is not active but not expired yet, such as one with a different status,
            // still has its URL shown; any other case clears it.
            if (mSharedLink != null && !isExpired(mSharedLink.getExpirationDate())) {
                reloadShareUrl(mSharedLink.getLink());
            } else {
                reloadShareUrl(null);
            }
        } else {

            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
            Date endTime = parseDate(mSharedLink.getExpirationDate());
            mTextTop.setText(R.string.already_have_active_link);
            timesContainer.setVisibility(View.GONE);
            infoTev.setVisibility(View.GONE);

            if (mSharedLink != null) {
                reloadShareUrl(mSharedLink.getLink());
            }
            // Keeps the generated-link field in step with the active link, so both refer to the
            // same link id.
            mGenerateLinkResponse = mSharedLink;
            mCancelContainer.setVisibility(View.VISIBLE);
            disableSelecteds();

            startCountDown(endTime);
        }
    }

    /**
     * Counts down from now to the expiry time in one-second ticks; Math.abs turns a past expiry
     * into a positive length instead of a negative one.
     */
    private void startCountDown(Date endTime) {
        long currentTime = new Date().getTime();
        long timeDifference = Math.abs(currentTime - endTime.getTime());
        mCountDownTimer = new CountDownTimer(timeDifference, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 3,725,000 ms left gives 3725 s, so h = 1, m = 125 / 60 = 2 and s =
                // 5, shown as "01:02:05"; hours are not wrapped, so 90,000 s shows "25:00:00".
                long seconds = millisUntilFinished / 1000;
                long h = seconds / 60 / 60;
                long m = seconds % 3600 / 60;
                long s = seconds % 60;
                mCountDownTev.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", h, m, s));
            }

            @Override
            public void onFinish() {
                // At zero the link is dropped first, so populateData finds mSharedLink null and
                // returns to the picker.
                dropActiveLink(SharePositionActivity.this);
                populateData();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * The expiry string is read as UTC and compared with the current time in milliseconds; the
     * comparison is strict, so an expiry equal to now is not yet expired.
     */
    private boolean isExpired(String dateString) {
        Date date = parseDate(dateString);
        Calendar calendar = Calendar.getInstance();
        if (calendar != null) {
            calendar.setTime(date);
        }
        return calendar.getTimeInMillis() < System.currentTimeMillis();
    }

    /**
     * Clears the row selection and hides the loading dialog, so callers that also call hideLoading
     * dismiss it twice.
     */
    private void showError() {
        Snackbar.make(findViewById(R.id.coordinator_layout), R.string.error_generic, Snackbar.LENGTH_LONG).show();
        someOneClicked = false;
        disableSelecteds();
        hideLoading();
    }

    /**
     * A new dialog is created on each call, and hideLoading dismisses only the one held in the
     * field at that time.
     */
    private void showLoading() {
        progressDialog = new CustomProgressDialog(this);
    }

    private void hideLoading() {
        progressDialog.dismiss();
    }

    /**
     * Always returns RESULT_OK with an empty intent, whether or not a link was made or shared.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    /**
     * Schedules a broadcast to SharePositionLinkAlarmReceiver at the expiry time, waking the
     * device if needed; no alarm is set when the date cannot be parsed.
     */
    private void setupAlarm(String dateString) {
        final AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getBaseContext(), SharePositionLinkAlarmReceiver.class);
        PendingIntent alarmIntent;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so setting a new alarm
        // with it replaces the previous one.
        alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Date date = parseDate(dateString);
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alarmIntent);
        }
    }

    /**
     * Parses the server format with seconds as the last field, taken as UTC; parse(String) does
     * not need to consume the whole text, so anything after the seconds is ignored, and a string
     * that fails to parse gives null.
     */
    private Date parseDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsed = null;
        try {
            parsed = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * This does not touch AlarmManager. It stops the countdown, forgets the
     * active link both globally and on this screen, and marks only the first SHARE_URL timer
     * avatar as removed.
     */
    private void dropActiveLink(Context context) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Clearing the global copy stops init from restoring this link the next time the screen
        // opens.
        global.setActiveLink(null);
        mSharedLink = null;

        List<TimerAvatar> timerAvatars = GlobalDataManager.getInstance(this).getTimerAvatars();
        for (TimerAvatar ta : timerAvatars) {
            if (ta.getType() == TimerAvatar.TIMER_TYPE.SHARE_URL) {
                ta.setRemoved(true);
                break;
            }
        }
    }

    /**
     * Only shows a short fixed toast and does nothing to the link.
     */
    @Override
    public void onPositiveButtonClick() {
        Toast.makeText(this, "positive btn click", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNegativeButtonClick() {
        // The chooser is the only popup this screen shows.
        mChooserDialog.dismiss();
    }

}
