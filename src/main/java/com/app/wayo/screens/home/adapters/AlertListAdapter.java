/*
 * Shows places with enter and exit alert switches and sends each switch change to the places
 * service. The constructor pairs every place with its alert through
 * PlacesUtils.matchAlertWithPlace. Binding fills a row from the place's Alert with the switch
 * listeners detached, then bindPlace stores the place, passes its alert to the user data and
 * re-attaches one shared listener. That listener writes the toggled flag into the Alert and posts
 * an AlertRequest carrying the stored token, the place and user IDs and both switch states. The
 * server result is only logged.
 */
package com.app.wayo.screens.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.entities.Alert;
import com.app.wayo.entities.Place;
import com.app.wayo.entities.httpRequest.places.AlertRequest;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.services.PlacesService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.utils.PlacesUtils;
import com.app.wayo.utils.SharedPreferencesManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertListAdapter extends RecyclerView.Adapter<AlertListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Alert> mAlerts;
    private ArrayList<Place> mPlaces;
    private OnItemClickListener mCallback;
    private final UserData mUserData;
    private PlacesService mPlacesService;
    private SharedPreferencesManager mSharedPreferencesManager;

    public interface OnItemClickListener {
        void onPlaceAlertItemClickListener(Place place);
    }

    public AlertListAdapter(Context context, ArrayList<Place> places, ArrayList<Alert> alerts, UserData user, OnItemClickListener listener) {
        this.context = context;
        this.mAlerts = alerts;
        this.mPlaces = places;
        this.mCallback = listener;
        this.mUserData = user;
        // mPlaces is replaced by the list the matching returns, and every later row lookup and
        // count uses that result rather than the list passed in.
        mPlaces = PlacesUtils.matchAlertWithPlace(mPlaces, mAlerts);
        mPlacesService = ServicesFactory.getInstance().getPlacesService();
        mSharedPreferencesManager = new SharedPreferencesManager(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_map_detail_bottom_sheet_list_alert, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Place place = mPlaces.get(position);
        // The alert is used without a null check below, so every matched place must carry an
        // Alert.
        Alert alert = place.getAlert();
        place.setAlert(alert);
        holder.name.setText(place.getName());
        holder.address1.setText(place.getAddress());
        // Listeners are detached before setChecked because a recycled row still holds the listener
        // for its previous place. Firing it here would change that place's alert and send a
        // request for it.
        holder.enter.setOnCheckedChangeListener(null);
        holder.exit.setOnCheckedChangeListener(null);
        holder.enter.setChecked(alert.isEnter());
        holder.exit.setChecked(alert.isExit());
        // This must run after the setChecked calls so that setting the initial switch states does
        // not fire the listener.
        holder.bindPlace(place);
    }

    @Override
    public int getItemCount() {
        return mPlaces.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView address1;
        SwitchCompat enter;
        SwitchCompat exit;
        /**
         * Set by bindPlace and read when an event happens, so both the row click and the switch
         * listener act on the place currently bound to this row.
         */
        Place place;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.map_detail_bottom_sheet_list_alert_name);
            address1 = (TextView) v.findViewById(R.id.map_detail_bottom_sheet_list_alert_address1);
            enter = (SwitchCompat) v.findViewById(R.id.map_detail_bottom_sheet_list_alert_enter);
            exit = (SwitchCompat) v.findViewById(R.id.map_detail_bottom_sheet_list_alert_exit);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallback != null) {
                        mCallback.onPlaceAlertItemClickListener(place);
                    }
                }
            });
        }

        void bindPlace(Place place){
            this.place = place;
            // Runs on every bind, so the same alert is passed again each time the row scrolls back
            // into view.
            mUserData.addAlert(place.getAlert());
            enter.setOnCheckedChangeListener(onCheckedChangeListener);
            exit.setOnCheckedChangeListener(onCheckedChangeListener);
        }

        /**
         * One listener serves both switches, and the view ID selects which flag of the Alert
         * changes.
         */
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                switch (compoundButton.getId()){
                    case R.id.map_detail_bottom_sheet_list_alert_enter:
                        place.getAlert().setEnter(isChecked);
                        break;
                    case R.id.map_detail_bottom_sheet_list_alert_exit:
                        place.getAlert().setExit(isChecked);
                        break;
                }

                // When no token is stored, the request is sent with an empty string.
                String token = mSharedPreferencesManager.readPreference("shared_preferences_token", "");

                // Both states are read from the switches, so one toggle posts the full enter and
                // exit pair. The call is asynchronous, and on failure the switch and the Alert
                // keep the new value.
                mPlacesService.setAlert(new AlertRequest(token, place.getId(), mUserData.getId(), enter.isChecked(), exit.isChecked())).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Log.d("GEOFENCE", "SET ALERT OK!!!");
                        } else {
                            Log.d("GEOFENCE", "SET ALERT FAIL!!!");
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.d("GEOFENCE", "SET ALERT FAIL!!!");
                    }
                });
            }
        };
    }
}
