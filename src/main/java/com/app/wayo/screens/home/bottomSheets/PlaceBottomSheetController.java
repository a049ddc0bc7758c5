/*
 * Drives a bottom sheet that shows details for one place: its address, the straight-line distance
 * from a user's last position, travel times per mode and a list of users. A Builder collects the
 * views and a listener, and the constructor wires the three travel buttons and the sheet
 * behaviour. setPlace stores the place and calls populate, which fills the labels, creates or
 * refreshes the users adapter and starts a route-time request whose listener writes the car, bike
 * and walk labels. Clicks on the travel buttons report the place coordinates to the listener, but
 * only once a place has been set.
 */
package com.app.wayo.screens.home.bottomSheets;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.asynctasks.tasks.GetRouteTimesTask;
import com.app.wayo.entities.Place;
import com.app.wayo.entities.httpResponse.google.DirectionResponse;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.home.adapters.PlaceUsersListAdapter;
import com.app.wayo.screens.home.controllers.BottomSheetController;
import com.app.wayo.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the current place and a users adapter that is created on first use; all views come from
 * the Builder and are only written here.
 */
public class PlaceBottomSheetController implements View.OnClickListener {
    private BottomSheetController.PlaceBottomSheetListener callback;
    private Context context;
    private LinearLayout layout;
    private RelativeLayout contentLayout;

    private LinearLayout carNavBtn;
    private TextView carNavTxt;
    private LinearLayout bikeNavBtn;
    private TextView bikeNavTxt;
    private LinearLayout walkNavBtn;
    private TextView walkNavTxt;
    private TextView distance;
    private TextView address;
    private RecyclerView list;

    /**
     * Looked up from layout in the constructor and handed out through getBehaviour, so callers act
     * on the same sheet behaviour instance.
     */
    private BottomSheetBehavior behaviour;

    /**
     * Created on the first populate call and reused afterwards, so later calls only swap its data.
     */
    PlaceUsersListAdapter adapter;

    private Place place;
    private LoginRegisterResponse globalData;

    public BottomSheetBehavior getBehaviour() {
        return behaviour;
    }

    public View getView() {
        return layout;
    }

    /**
     * Requires layout and the three navigation buttons to be non-null, because listeners are
     * attached and the behaviour is looked up without checks; only the list is null-checked here.
     */
    public PlaceBottomSheetController(Builder builder) {
        this.context = builder.context;
        this.layout = builder.layout;
        this.contentLayout = builder.contentLayout;
        this.carNavBtn = builder.carNavBtn;
        this.carNavTxt = builder.carNavTxt;
        this.bikeNavBtn = builder.bikeNavBtn;
        this.bikeNavTxt = builder.bikeNavTxt;
        this.walkNavBtn = builder.walkNavBtn;
        this.walkNavTxt = builder.walkNavTxt;
        this.distance = builder.distance;
        this.address = builder.address;
        this.list = builder.recyclerView;

        this.carNavBtn.setOnClickListener(this);
        this.bikeNavBtn.setOnClickListener(this);
        this.walkNavBtn.setOnClickListener(this);

        if(this.list != null) {
            this.list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }

        // BottomSheetBehavior.from throws IllegalArgumentException unless layout is a child of a
        // CoordinatorLayout and carries a BottomSheetBehavior.
        this.behaviour = BottomSheetBehavior.from(this.layout);
        this.callback = builder.callback;
    }

    /**
     * The place is stored before populate runs because populate reads this.place. user must
     * have a last position.
     */
    public void setPlace(Place p, UserData user, List<UserData> usersList) {
        this.place = p;
        populate(user.getLastPosition(), usersList);
    }

    /**
     * Precondition: a place has been set, and usersList is handed to the adapter as is. Each
     * call rewrites every label and starts a new route-time request.
     */
    public void populate(LastPosition userPosition, List<UserData> usersList) {
        address.setText(this.place.getAddress());
        // The labels add metre and kilometre suffixes, so the value from calcDist is treated as
        // metres.
        double dist = Utils.calcDist(userPosition.getLatitude(), userPosition.getLongitude(), place.getLatitude(), place.getLongitude());
        String finalDis = "";

        // A value at or below zero, or at or above Integer.MAX_VALUE - 1, leaves finalDis empty,
        // so the label is formatted with an empty distance instead of a number.
        if (dist < Integer.MAX_VALUE - 1 && dist > 0) {
            // Example: 1534.2 becomes "1.5km", with the decimal separator taken from the default
            // locale. 850.7 becomes "850m" because the cast truncates, and exactly 1000 stays in
            // metres as "1000m".
            if (dist > 1000) {
                finalDis = String.format("%.1f", dist / 1000) + "km";
            } else {
                finalDis = (int) dist + "m";
            }
        }

        // The string resource is a format pattern, and the distance text from above is substituted
        // into it.
        this.distance.setText(String.format(Locale.getDefault(), context.getString(R.string.places_to_x_distance_from_you), finalDis));

        // Reusing the adapter keeps the list attached to the same adapter; only the first call
        // builds one and attaches it.
        if(this.adapter != null) {
            this.adapter.setData(usersList, place);
        } else {
            this.adapter = new PlaceUsersListAdapter(context, usersList, place);
            // Set the change animation to false in order to prevent flickering of the view when updating
            RecyclerView.ItemAnimator animator = this.list.getItemAnimator();
            if (animator instanceof SimpleItemAnimator)
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            this.list.setAdapter(adapter);
        }

        // The travel labels keep their previous text until the new request's listener writes them.
        calcRouteTimes(new LatLng(userPosition.getLatitude(), userPosition.getLongitude()), new LatLng(place.getLatitude(), place.getLongitude()));

    }

    /**
     * Runs GetRouteTimesTask from start to end. Its listener receives DirectionResponse entries
     * tagged with a travel type and writes each one's duration text into the matching label.
     */
    private void calcRouteTimes(LatLng start, LatLng end) {
        try {
            GetRouteTimesTask directionTask = new GetRouteTimesTask(context, start, end, new GetRouteTimesTask.GetDirectionsListener() {
                @Override
                public void onDirectionsRetrieved(ArrayList<DirectionResponse> directions) {

                    // Any type other than driving, bicycling or walking is ignored, and a mode
                    // missing from the list leaves its label unchanged.
                    for (DirectionResponse dir : directions) {
                        if (dir.getType().equals("driving")) {
                            try {
                                // Reads the duration text of the first leg of the first route. An
                                // empty route or leg list, or a null anywhere along the chain,
                                // throws and falls back to the unknown label.
                                carNavTxt.setText(dir.getRoutes().get(0).getLegs().get(0).getDuration().getText());
                            } catch (Exception e) {
                                carNavTxt.setText(context.getString(R.string.user_detail_unknown_distance));
                            }
                        } else if (dir.getType().equals("bicycling")) {
                            try {
                                // Uses the same first-route, first-leg lookup and fallback as the
                                // driving case.
                                bikeNavTxt.setText(dir.getRoutes().get(0).getLegs().get(0).getDuration().getText());
                            } catch (Exception e) {
                                bikeNavTxt.setText(context.getString(R.string.user_detail_unknown_distance));
                            }
                        } else if (dir.getType().equals("walking")) {
                            try {
                                walkNavTxt.setText(dir.getRoutes().get(0).getLegs().get(0).getDuration().getText());
                            } catch (Exception e) {
                                walkNavTxt.setText(context.getString(R.string.user_detail_unknown_distance));
                            }
                        }

                    }

                }
            });
            directionTask.execute();
        } catch (Exception e) {
            carNavTxt.setText(context.getString(R.string.user_detail_unknown_distance));
            bikeNavTxt.setText(context.getString(R.string.user_detail_unknown_distance));
            walkNavTxt.setText(context.getString(R.string.user_detail_unknown_distance));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before the first setPlace are ignored, because there are no coordinates
        // to send yet.
        if(place != null) {
            // Each button sends the place coordinates together with its own mode code; clicks from
            // any other view id do nothing.
            switch (v.getId()) {
                case R.id.place_detail_bottom_sheet_car_nav:
                    callback.onNavigationClick(new LatLng(place.getLatitude(), place.getLongitude()), "d");
                    break;
                case R.id.place_detail_bottom_sheet_bike_nav:
                    callback.onNavigationClick(new LatLng(place.getLatitude(), place.getLongitude()), "b");
                    break;
                case R.id.place_detail_bottom_sheet_walk_nav:
                    callback.onNavigationClick(new LatLng(place.getLatitude(), place.getLongitude()), "w");
                    break;
            }
        }
    }

    /**
     * The fluent setters only store references. Nothing is validated until build calls the
     * constructor, which dereferences layout and the navigation buttons.
     */
    public static class Builder {
        private LinearLayout layout;
        private RelativeLayout contentLayout;
        private Context context;
        private LinearLayout carNavBtn;
        private TextView carNavTxt;
        private LinearLayout bikeNavBtn;
        private TextView bikeNavTxt;
        private LinearLayout walkNavBtn;
        private TextView walkNavTxt;
        private TextView distance;
        private TextView address;
        private RecyclerView recyclerView;
        private BottomSheetController.PlaceBottomSheetListener callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder layout(LinearLayout layout) {
            this.layout = layout;
            return this;
        }

        public Builder contentLayout(RelativeLayout layout) {
            this.contentLayout = layout;
            return this;
        }

        public Builder carNavigationButton(LinearLayout button) {
            this.carNavBtn = button;
            return this;
        }

        public Builder carNavigationText(TextView timeLabel) {
            this.carNavTxt = timeLabel;
            return this;
        }

        public Builder bikeNavigationButton(LinearLayout button) {
            this.bikeNavBtn = button;
            return this;
        }

        public Builder bikeNavigationText(TextView timeLabel) {
            this.bikeNavTxt = timeLabel;
            return this;
        }

        public Builder walkNavigationButton(LinearLayout button) {
            this.walkNavBtn = button;
            return this;
        }

        public Builder walkNavigationText(TextView timeLabel) {
            this.walkNavTxt = timeLabel;
            return this;
        }

        public Builder distanceLabel(TextView distanceLabel) {
            this.distance = distanceLabel;
            return this;
        }

        public Builder addressLabel(TextView addressLabel) {
            this.address = addressLabel;
            return this;
        }

        public Builder usersList(RecyclerView userRecyclerView) {
            this.recyclerView = userRecyclerView;
            return this;
        }

        public Builder callback(BottomSheetController.PlaceBottomSheetListener callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call creates a new controller that registers itself as the click listener on the
         * buttons it was given, and this replaces any listener set on them earlier.
         */
        public PlaceBottomSheetController build() {
            return new PlaceBottomSheetController(this);
        }

    }
}
