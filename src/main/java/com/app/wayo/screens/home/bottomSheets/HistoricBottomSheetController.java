/*
 * Loads and shows one user's recorded positions for a single day in a bottom sheet, and keeps the
 * map and the horizontal time pager in step with them. Either setUser (today) or onDateSet (a
 * picked day) calls getHistoric. getHistoric checks that the account may see history, then
 * getHistoricData fetches the positions with an asynchronous Retrofit call. On a 200 reply,
 * loadHistoricalData parses every position's timestamp, fits the map camera around all points and
 * installs a fresh adapter on the time pager. The HistoricListener built in the constructor holds
 * references to seekBarDate and the two position lists, so each time one of these fields is
 * replaced it must be passed on through the listener's setters.
 */
package com.app.wayo.screens.home.bottomSheets;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.components.layout.CustomProgressDialog;
import com.app.wayo.entities.httpResponse.historic.HistoricalPosition;
import com.app.wayo.entities.httpResponse.historic.HistoricalResponse;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.home.adapters.HistoricBarAdapter;
import com.app.wayo.screens.home.adapters.HistoricNumberBarAdapter;
import com.app.wayo.screens.home.controllers.BottomSheetController;
import com.app.wayo.screens.home.listeners.HistoricListener;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.ViewUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoricBottomSheetController implements View.OnClickListener {
    private Context context;
    private LinearLayout layout;
    private RelativeLayout contentLayout;
    private TextView dateLabel;
    private Button changeDateButton;
    private TextView currentValue;
    private RecyclerView timePager;
    private RecyclerView numberPager;
    private HistoricBarAdapter historicAdapter;
    private HistoricNumberBarAdapter historicNumberAdapter;
    private TextView initialTime;
    private TextView endTime;
    private SeekBar seekBar;
    private BottomSheetBehavior behaviour;
    private HistoricListener historicListener;
    /**
     * Formats a day number with the full month name in the device's default locale, for example "5
     * March".
     */
    private SimpleDateFormat historicLabelFormatter = new SimpleDateFormat("d MMMM");
    private List<HistoricalPosition> positionsHistoric;
    /**
     * Epoch milliseconds parsed from each position's date, in list order; a position whose date
     * fails to parse is skipped, so indices here can fall behind those of positionsHistoric.
     */
    private List<Long> positionsHistoricTimes;
    CustomProgressDialog progressDialog;
    private BottomSheetController.HistoricBottomSheetListener callback;
    private LoginRegisterResponse globalData;
    /**
     * Zone-less timestamp pattern used both to build the day sent to the server and to parse each
     * position's date, so both are read in the device's default time zone.
     */
    private SimpleDateFormat formatter;
    private UserData user;
    private LinearLayout noDataLayout;
    /**
     * The day being shown; HistoricListener holds this same Calendar, so setTime in getHistoric
     * reaches it directly, while reassigning the field in onDateSet needs setSeekBarDate.
     */
    Calendar seekBarDate = Calendar.getInstance();

    /**
     * Dereferences changeDateButton, dateLabel, timePager, numberPager and the layout, so the
     * builder must have set them; no data is fetched until setUser is called.
     */
    public HistoricBottomSheetController(Builder builder) {
        this.context = builder.context;
        this.layout = builder.layout;
        this.contentLayout = builder.contentLayout;
        this.dateLabel = builder.dateLabel;
        this.changeDateButton = builder.changeDateButton;
        this.changeDateButton.setOnClickListener(this);
        this.currentValue = builder.currentValue;
        this.timePager = builder.timePager;
        this.numberPager = builder.numberPager;
        this.initialTime = builder.initialTime;
        this.endTime = builder.endTime;
        this.seekBar = builder.seekBar;
        this.noDataLayout = builder.noDataLayout;
        this.callback = builder.callback;
        // BottomSheetBehavior.from throws IllegalArgumentException unless the layout is a child of
        // a CoordinatorLayout with a bottom sheet behaviour.
        this.behaviour = BottomSheetBehavior.from(layout);
        this.globalData = GlobalDataManager.getInstance(context).getGlobalData();
        this.formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        this.positionsHistoric = new ArrayList<>();
        this.positionsHistoricTimes = new ArrayList<>();

        // Shows today's date before any data arrives; loadHistoricalData later replaces it with
        // the requested day.
        dateLabel.setText(historicLabelFormatter.format(Calendar.getInstance().getTime()));
        timePager.setHasFixedSize(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Padding centres the first and last items of the pagers on screen
        timePager.setPadding(displayMetrics.widthPixels / 2 - ViewUtils.dpToPx(context, 1), 50, displayMetrics.widthPixels / 2, 50);

        numberPager.setHasFixedSize(true);
        // Centres a number item on screen, e.g. on a 1080 px wide screen where 30 dp is 90 px,
        // each side gets 540 - 90 = 450 px.
        numberPager.setPadding(displayMetrics.widthPixels / 2 - ViewUtils.dpToPx(context, 30), 0, displayMetrics.widthPixels / 2 - ViewUtils.dpToPx(context, 30), 0);

        LinearLayoutManager timerLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager numberLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        timePager.setLayoutManager(timerLayoutManager);
        numberPager.setLayoutManager(numberLayoutManager);

        // Only the number pager gets its adapter here; the time pager gets a new adapter each time
        // a day loads.
        historicNumberAdapter = new HistoricNumberBarAdapter(context);
        numberPager.setAdapter(historicNumberAdapter);

        historicListener = new HistoricListener(context, timePager, numberPager, seekBarDate, positionsHistoric, positionsHistoricTimes, currentValue, callback);
        // Only scrolling of the time pager drives the listener; the number pager is handed to it
        // rather than observed.
        timePager.addOnScrollListener(historicListener);
    }

    public View getView() {
        return layout;
    }

    /**
     * Must run before onDateSet, which reads user.getId(); it requests today using the current
     * time down to the second rather than midnight.
     */
    public void setUser(UserData user) {
        this.user = user;
        String dateStr = formatter.format(Calendar.getInstance().getTime());
        getHistoric(globalData.getToken(), user.getId(), dateStr, Calendar.getInstance().getTime());
    }

    public BottomSheetBehavior getBehaviour() {
        return behaviour;
    }

    private void getHistoric(String token, String userId, String dateString, Date date) {
        Log.d("REMOVE", "Remove at getHistoric");
        // Free users without any historical days get the premium popup instead
        if (globalData.isPremium() || globalData.getFuncionalitiesConfiguration().getFreeHistoricalDataDays() != 0) {
            // Returns both pagers to the start and clears the listener's scroll total, so the
            // listener's stored offset agrees with the new day's first item.
            timePager.scrollToPosition(0);
            numberPager.scrollToPosition(0);
            historicListener.resetOverallXScroll();
            // Changes the shared Calendar in place, so the listener sees the new day without a
            // setter call.
            seekBarDate.setTime(date);
            getHistoricData(token, userId, dateString);
        } else {
            callback.showPremiumPopup();
        }
    }

    /**
     * Hides the no-data view and the seek bar while loading. A 200 reply shows the content; 404,
     * 402, any other code, a null response and a network failure all report onPositionsFail and
     * show the no-data view; 401 only reports the failure.
     */
    private void getHistoricData(String token, String userId, String dateString) {
        // A new dialog is made for each request and dismissed on both the response and the failure
        // path.
        progressDialog = new CustomProgressDialog(context);
        noDataLayout.setVisibility(View.GONE);
        seekBar.setVisibility(View.INVISIBLE);
        UsersService usersService = ServicesFactory.getInstance().getUsersService();
        Call<HistoricalResponse> response = usersService.getHistoricalData(token, userId, dateString);

        response.enqueue(new Callback<HistoricalResponse>() {
            @Override
            public void onResponse(Call<HistoricalResponse> call, Response<HistoricalResponse> response) {
                if (response != null) {
                    if (response.code() == 200) {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        // The field now points to a new list, which is why the listener is given
                        // it again below.
                        positionsHistoric = response.body().getPositions();
                        callback.onPositionRetrieved(positionsHistoric);
                        // The map moves to the first position of the day before the camera is
                        // fitted to all points in loadHistoricalData.
                        callback.onHistoricScroll(new LatLng(positionsHistoric.get(0).getLatitude(), positionsHistoric.get(0).getLongitude()));
                        historicListener.setPositionsHistoric(positionsHistoric);
                        loadHistoricalData();
                    } else {
                        if (response.code() == 404) {
                            callback.onPositionsFail();
                            contentLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else if (response.code() == 402) {
                            callback.onPositionsFail();
                            contentLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else if (response.code() == 401) {
                            callback.onPositionsFail();
                        } else {
                            callback.onPositionsFail();
                            contentLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    callback.onPositionsFail();
                    contentLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                // Runs on every onResponse branch, so the dialog closes whatever the status code.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<HistoricalResponse> call, Throwable t) {
                callback.onPositionsFail();
                contentLayout.setVisibility(View.GONE);
                progressDialog.dismiss();
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadHistoricalData() {
        try {
            // Shows the requested day (seekBarDate), not the date of the first position.
            dateLabel.setText(historicLabelFormatter.format(seekBarDate.getTime()));

        } catch (Exception ex) {

        }
        // A new list replaces the old one, so the setter call below is what lets the listener see
        // it.
        positionsHistoricTimes = new ArrayList<>();
        for (HistoricalPosition pos : positionsHistoric) {
            try {
                positionsHistoricTimes.add(formatter.parse(pos.getDate()).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        historicListener.setPositionsHistoricTimes(positionsHistoricTimes);

        // The camera bounds are built from every position, so the whole day's track fits on the
        // map.
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (HistoricalPosition m : positionsHistoric) {
            b.include(new LatLng(m.getLatitude(), m.getLongitude()));
        }
        LatLngBounds bounds = b.build();
        callback.centerCamera(bounds);
        seekBar.setVisibility(View.VISIBLE);

        // Starts at the current time and is replaced by the first position's time; if that date
        // fails to parse, the adapter gets the current time.
        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(formatter.parse(positionsHistoric.get(0).getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A new adapter is made for each loaded day and replaces any earlier one on the pager.
        historicAdapter = new HistoricBarAdapter(context, positionsHistoricTimes, cal);
        timePager.setAdapter(historicAdapter);
    }

    /**
     * Month is zero-based, as Calendar.MONTH expects (0 is January). The time is set to midnight,
     * so the string sent ends in T00:00:00. Milliseconds keep their current value, but the
     * second-precision format ignores them.
     */
    public void onDateSet(int year, int month, int day) {
        Log.d("REMOVE", "Remove at onDateSet");
        seekBarDate = Calendar.getInstance();
        seekBarDate.set(Calendar.YEAR, year);
        seekBarDate.set(Calendar.MONTH, month);
        seekBarDate.set(Calendar.DAY_OF_MONTH, day);
        seekBarDate.set(Calendar.HOUR_OF_DAY, 0);
        seekBarDate.set(Calendar.MINUTE, 0);
        seekBarDate.set(Calendar.SECOND, 0);
        dateLabel.setText(historicLabelFormatter.format(seekBarDate.getTime()));
        // seekBarDate is now a new object, so the listener must be given it explicitly.
        historicListener.setSeekBarDate(seekBarDate);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateString = formatter.format(seekBarDate.getTime());
        getHistoric(globalData.getToken(), user.getId(), dateString, seekBarDate.getTime());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.historic_change_date_btn:
                callback.onChangeDate(seekBarDate.get(Calendar.YEAR), seekBarDate.get(Calendar.MONTH), seekBarDate.get(Calendar.DAY_OF_MONTH));
                break;
        }
    }

    /**
     * Collects views and the callback for the controller; each setter returns the builder so calls
     * can be chained before build().
     */
    public static class Builder {

        private Context context;
        private LinearLayout layout;
        private RelativeLayout contentLayout;
        private TextView dateLabel;
        private Button changeDateButton;
        private TextView currentValue;
        private RecyclerView timePager;
        private RecyclerView numberPager;
        private TextView initialTime;
        private TextView endTime;
        private SeekBar seekBar;
        private LinearLayout progressBar;
        private BottomSheetController.HistoricBottomSheetListener callback;
        private LinearLayout noDataLayout;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder layout(LinearLayout layout) {
            this.layout = layout;
            return this;
        }

        public Builder contentLayout(RelativeLayout contentLayout) {
            this.contentLayout = contentLayout;
            return this;
        }

        public Builder dateLabel(TextView dateLabel) {
            this.dateLabel = dateLabel;
            return this;
        }

        public Builder changeDateButton(Button changeDateButton) {
            this.changeDateButton = changeDateButton;
            return this;
        }

        public Builder currentValue(TextView currentValue) {
            this.currentValue = currentValue;
            return this;
        }

        public Builder timePager(RecyclerView timePager) {
            this.timePager = timePager;
            return this;
        }

        public Builder numberPager(RecyclerView numberPager) {
            this.numberPager = numberPager;
            return this;
        }

        public Builder initialTime(TextView initialTime) {
            this.initialTime = initialTime;
            return this;
        }

        public Builder endTime(TextView endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder seekBar(SeekBar seekBar) {
            this.seekBar = seekBar;
            return this;
        }

        public Builder progressBar(LinearLayout progressBar) {
            this.progressBar = progressBar;
            return this;
        }

        public Builder noDataLayout(LinearLayout noDataLayout) {
            this.noDataLayout = noDataLayout;
            return this;
        }

        public Builder callback(BottomSheetController.HistoricBottomSheetListener callback) {
            this.callback = callback;
            return this;
        }

        public HistoricBottomSheetController build() {
            return new HistoricBottomSheetController(this);
        }
    }

}
