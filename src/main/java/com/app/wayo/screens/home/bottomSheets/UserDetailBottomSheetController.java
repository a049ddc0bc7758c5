/*
 * Drives the bottom sheet that shows one user's details and forwards the sheet's taps to a
 * listener. A Builder collects the views and the listener, and the constructor binds them and
 * registers this object as the click handler for the action rows. setUser fills every view, starts
 * an asynchronous route-time lookup and builds the alerts list. updateUser, updateAddress and
 * updateRouteTimes then refresh parts of the sheet in place. onClick reads the user stored by
 * setUser, so setUser has to run before the rows are tapped.
 */
package com.app.wayo.screens.home.bottomSheets;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.asynctasks.tasks.GetRouteTimesTask;
import com.app.wayo.entities.Place;
import com.app.wayo.entities.httpResponse.google.DirectionResponse;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.home.adapters.AlertListAdapter;
import com.app.wayo.screens.home.controllers.BottomSheetController;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.TimeUtils;
import com.app.wayo.utils.ViewUtils;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class UserDetailBottomSheetController implements View.OnClickListener {

    private LinearLayout layout;
    private UserData user;
    private ImageView deviceImage;
    private TextView distanceText, batteryText, addressText, carText, bikeText, walkText, kmText;
    private ImageView batteryImage;
    private LinearLayout callLayout, centerLayout, historicLayout, carLayout, bikeLayout, walkLayout, linearKm;
    private RecyclerView alertsList;

    private Context context;
    BottomSheetBehavior behaviour;

    BottomSheetController.UserDetailBottomSheetListener callback;

    public View getView() {
        return layout;
    }

    public BottomSheetBehavior getBehaviour() {
        return behaviour;
    }

    AlertListAdapter alertAdapter;

    /**
     * Parses last-position timestamps that carry no zone. The time zone is set to UTC before each
     * parse, so the text is read as UTC time. The one instance is shared by setUser and
     * updateUser.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Copies each view straight from the builder. Every click row must have been given to the
     * builder, or registering its listener below throws on null.
     */
    public UserDetailBottomSheetController(Builder builder) {
        this.context = builder.context;
        this.layout = builder.layout;
        this.deviceImage = builder.deviceImage;
        this.distanceText = builder.distanceText;
        this.batteryText = builder.batteryText;
        this.batteryImage = builder.batteryImage;
        this.addressText = builder.addressText;
        this.callLayout = builder.callLayout;
        this.centerLayout = builder.centerLayout;
        this.historicLayout = builder.historicLayout;
        this.carLayout = builder.carLayout;
        this.carText = builder.carText;
        this.bikeLayout = builder.bikeLayout;
        this.bikeText = builder.bikeText;
        this.walkLayout = builder.walkLayout;
        this.walkText = builder.walkText;
        this.kmText = builder.kmText;
        this.linearKm = builder.linearKm;
        this.alertsList = builder.alertsList;
        this.callback = builder.callback;

        // BottomSheetBehavior.from throws IllegalArgumentException unless the layout is a child of
        // a CoordinatorLayout with a bottom sheet behavior attached.
        behaviour = BottomSheetBehavior.from(layout);
        callLayout.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
        historicLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);
        bikeLayout.setOnClickListener(this);
        walkLayout.setOnClickListener(this);
        linearKm.setOnClickListener(this);
    }

    public UserData getUser() {
        return user;
    }

    /**
     * Stores the user that onClick and the alerts adapter read, then fills the address, the device
     * icon, the time and distance line, the battery, the speed and the route times. mySelfPosition
     * is the origin of the route lookup, and placeList feeds the alerts list.
     */
    public void setUser(UserData user, LatLng mySelfPosition, ArrayList<Place> placeList) {
        this.user = user;
        addressText.setText(user.getAddress());

        // Any platform other than "android" or "ios" leaves the image that deviceImage already
        // shows.
        if (user.getPlatform().equals("android")) {
            Picasso.with(context).load(R.drawable.device_android).into(deviceImage);
        } else if (user.getPlatform().equals("ios")) {
            Picasso.with(context).load(R.drawable.device_ios).into(deviceImage);
        }

        String selectedDate = "";

        // A missing last position or date throws NullPointerException, and bad date text throws
        // ParseException. Both are caught, so selectedDate stays empty and the time prefix is left
        // out.
        try {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            selectedDate = TimeUtils.getTimeString(context, formatter.parse(user.getLastPosition().getDate()).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        String detail = "";

        if (!StringUtils.isEmptyOrNull(selectedDate)) {
            detail += selectedDate + " - ";
        }

        // Distances above 1000 are shown in km with one decimal in the default locale, e.g. 2534
        // becomes "2.5km". Distances from 1 to 1000 are cut to whole metres, e.g. 812.9 becomes
        // "812m". Zero or less shows the unknown-distance text.
        if (user.getDistance() > 0) {
            if (user.getDistance() > 1000) {
                detail += context.getString(R.string.user_detail_to_distance,
                        String.format("%.1f", (user.getDistance() / 1000)) + "km");
            } else {
                detail += context.getString(R.string.user_detail_to_distance,
                        (int) user.getDistance() + "m");
            }
        } else {
            detail += context.getString(R.string.user_detail_unknown_distance);
        }

        distanceText.setText(detail);

        // Without a last position the battery, speed and route-time views keep whatever they
        // showed before.
        if (user.getLastPosition() != null) {
            batteryText.setText(user.getLastPosition().getBattery() + "%");
            batteryImage.setImageResource(ViewUtils.getBatteryImage(user.getLastPosition().getBattery()));

            if (user.getLastPosition().getSpeed() > 0) {
                // At 10 km/h or more, speed is shown as a whole number, e.g. 37.8 gives "37".
                // Below that, the StringUtils.truncateDouble text is shown.
                if (user.getLastPosition().getSpeed() >= 10) {
                    kmText.setText(((int) user.getLastPosition().getSpeed()) + "");
                } else {
                    String truncated = StringUtils.truncateDouble(user.getLastPosition().getSpeed());
                    // Text of four or more characters is drawn at size 18 so it fits the space
                    // meant for the size-24 short form.
                    if (truncated.length() >= 4) {
                        kmText.setTextSize(18);
                    } else {
                        kmText.setTextSize(24);
                    }
                    kmText.setText(truncated);
                }
            } else {
                kmText.setText("-.-");
            }

            // The lookup runs asynchronously, so the car, bike and walk times change after this
            // method returns.
            calcRouteTimes(mySelfPosition, new LatLng(user.getLastPosition().getLatitude(),
                    user.getLastPosition().getLongitude()));
        }

        // Runs last because the adapter reads the user field set at the top of this method. Each
        // call builds a new adapter and layout manager.
        populateBottomSheetAlertsList(placeList);
    }

    /**
     * Refreshes only the time and distance line and the speed. The stored user is not replaced,
     * and the address, device icon, battery, route times and alerts are left as they are.
     */
    public void updateUser(UserData user) {
        String selectedDate = "";

        try {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            selectedDate = TimeUtils.getTimeString(context, formatter.parse(user.getLastPosition().getDate()).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        String detail = "";

        if (!StringUtils.isEmptyOrNull(selectedDate)) {
            detail += selectedDate + " - ";
        }

        if (user.getDistance() > 0) {
            if (user.getDistance() > 1000) {
                detail += context.getString(R.string.user_detail_to_distance,
                        String.format("%.1f", (user.getDistance() / 1000)) + "km");
            } else {
                detail += context.getString(R.string.user_detail_to_distance,
                        (int) user.getDistance() + "m");
            }
        } else {
            detail += context.getString(R.string.user_detail_unknown_distance);
        }

        distanceText.setText(detail);

        if (user.getLastPosition() != null) {

            if (user.getLastPosition().getSpeed() > 0) {
                if (user.getLastPosition().getSpeed() >= 10) {
                    kmText.setText(((int) user.getLastPosition().getSpeed()) + "");
                } else {
                    String truncated = StringUtils.truncateDouble(user.getLastPosition().getSpeed());
                    if (truncated.length() >= 4) {
                        kmText.setTextSize(18);
                    } else {
                        kmText.setTextSize(24);
                    }
                    kmText.setText(truncated);
                }
            } else {
                kmText.setText("-.-");
            }
        }
    }

    public void updateAddress(String address) {
        addressText.setText(address);
    }

    public void updateRouteTimes(LatLng mySelfPosition, LatLng targetPosition) {
        calcRouteTimes(mySelfPosition, targetPosition);
    }

    /**
     * Sets each mode's text from the first leg of the first route in the matching response. A
     * response whose route or leg is missing shows the unknown text for that mode only. A mode
     * with no response keeps its previous text.
     */
    private void calcRouteTimes(LatLng mySelfPosition, LatLng targetPosition) {
        try {
            new GetRouteTimesTask(context, mySelfPosition, targetPosition, new GetRouteTimesTask.GetDirectionsListener() {
                @Override
                public void onDirectionsRetrieved(ArrayList<DirectionResponse> directions) {

                    for (DirectionResponse directionResponse : directions) {
                        // Responses are matched by their type string. Any other type is ignored.
                        if (directionResponse.getType().equals("driving")) {
                            try {
                                carText.setText(directionResponse.getRoutes().get(0).getLegs().get(0).getDuration().getText());
                            } catch (Exception ex) {
                                carText.setText(context.getString(R.string.user_detail_unknown_distance));
                            }
                        } else if (directionResponse.getType().equals("bicycling")) {
                            try {
                                bikeText.setText(directionResponse.getRoutes().get(0).getLegs().get(0).getDuration().getText());
                            } catch (Exception ex) {
                                bikeText.setText(context.getString(R.string.user_detail_unknown_distance));
                            }
                        } else if (directionResponse.getType().equals("walking")) {
                            try {
                                walkText.setText(directionResponse.getRoutes().get(0).getLegs().get(0).getDuration().getText());
                            } catch (Exception ex) {
                                walkText.setText(context.getString(R.string.user_detail_unknown_distance));
                            }
                        }
                    }
                }
            }).execute();
        } catch (Exception ex) {
            carText.setText(context.getString(R.string.user_detail_unknown_distance));
            bikeText.setText(context.getString(R.string.user_detail_unknown_distance));
            walkText.setText(context.getString(R.string.user_detail_unknown_distance));
        }
    }

    /**
     * Alert rows are built from the places together with the stored user's alerts. Tapping a place
     * row forwards that place to the listener's onPlaceClick.
     */
    private void populateBottomSheetAlertsList(ArrayList<Place> placeList) {
        alertAdapter = new AlertListAdapter(context,
                placeList,
                user.getAlerts(),
                user,
                new AlertListAdapter.OnItemClickListener() {
                    @Override
                    public void onPlaceAlertItemClickListener(Place item) {
                        callback.onPlaceClick(item);
                    }
                });
        alertsList.setLayoutManager(new LinearLayoutManager(context));
        alertsList.setAdapter(alertAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_detail_bottom_sheet_call:
                callback.onCallClick(user);
                break;
            case R.id.map_detail_bottom_sheet_center:
                if (user.getLastPosition() != null) {
                    callback.onCenterCameraClick(new LatLng(user.getLastPosition().getLatitude(),
                            user.getLastPosition().getLongitude()));
                }
                break;
            case R.id.map_detail_bottom_sheet_historic:
                callback.onHistoricClick(user);
                break;
            case R.id.map_detail_bottom_sheet_car_nav:
                if (user.getLastPosition() != null) {
                    callback.onNavigationClick(new LatLng(user.getLastPosition().getLatitude(), user.getLastPosition().getLongitude()), "d");
                }
                break;
            case R.id.map_detail_bottom_sheet_bike_nav:
                if (user.getLastPosition() != null) {
                    callback.onNavigationClick(new LatLng(user.getLastPosition().getLatitude(), user.getLastPosition().getLongitude()), "b");
                }
                break;
            case R.id.map_detail_bottom_sheet_walk_nav:
                if (user.getLastPosition() != null) {
                    callback.onNavigationClick(new LatLng(user.getLastPosition().getLatitude(), user.getLastPosition().getLongitude()), "w");
                }
                break;
            case R.id.km_layout:
                callback.onClickKm();
                break;
            default:
                break;
        }
    }


    /**
     * Each setter stores one view or the listener and returns this for chaining. build hands the
     * builder to the constructor, which reads these fields directly.
     */
    public static class Builder {

        private LinearLayout layout;
        private ImageView deviceImage;
        private TextView distanceText, batteryText, addressText, carText, bikeText, walkText, kmText;
        private ImageView batteryImage;
        private LinearLayout callLayout, centerLayout, historicLayout, carLayout, bikeLayout, walkLayout, linearKm;
        private RecyclerView alertsList;

        private Context context;

        private BottomSheetController.UserDetailBottomSheetListener callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder layout(LinearLayout layout) {
            this.layout = layout;
            return this;
        }

        public Builder linearLayoutKm(LinearLayout linearLayout) {
            this.linearKm = linearLayout;
            return this;
        }

        public Builder deviceImage(ImageView deviceImage) {
            this.deviceImage = deviceImage;
            return this;
        }

        public Builder distanceText(TextView distanceText) {
            this.distanceText = distanceText;
            return this;
        }

        public Builder batteryImage(ImageView batteryImage) {
            this.batteryImage = batteryImage;
            return this;
        }

        public Builder batteryText(TextView batteryText) {
            this.batteryText = batteryText;
            return this;
        }

        public Builder addressText(TextView addressText) {
            this.addressText = addressText;
            return this;
        }

        public Builder callLayout(LinearLayout callLayout) {
            this.callLayout = callLayout;
            return this;
        }

        public Builder centerLayout(LinearLayout centerLayout) {
            this.centerLayout = centerLayout;
            return this;
        }

        public Builder historicLayout(LinearLayout historicLayout) {
            this.historicLayout = historicLayout;
            return this;
        }

        public Builder carLayout(LinearLayout carLayout) {
            this.carLayout = carLayout;
            return this;
        }

        public Builder carText(TextView carText) {
            this.carText = carText;
            return this;
        }

        public Builder bikeLayout(LinearLayout bikeLayout) {
            this.bikeLayout = bikeLayout;
            return this;
        }

        public Builder bikeText(TextView bikeText) {
            this.bikeText = bikeText;
            return this;
        }

        public Builder walkLayout(LinearLayout walkLayout) {
            this.walkLayout = walkLayout;
            return this;
        }

        public Builder walkText(TextView walkText) {
            this.walkText = walkText;
            return this;
        }

        public Builder kmText(TextView kmText) {
            this.kmText = kmText;
            return this;
        }

        public Builder alertList(RecyclerView alertList) {
            this.alertsList = alertList;
            return this;
        }

        public Builder callback(BottomSheetController.UserDetailBottomSheetListener callback) {
            this.callback = callback;
            return this;
        }

        public UserDetailBottomSheetController build() {
            return new UserDetailBottomSheetController(this);
        }
    }
}
