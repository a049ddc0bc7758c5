package com.app.wayo.asynctasks.tasks;

import android.content.Context;

import com.app.wayo.controllers.WeatherManager;
import com.app.wayo.entities.Sensor;
import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.entities.httpResponse.weather.WeatherResponse;
import com.app.wayo.utils.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Builds the telemetry rows of a user from the last position and the weather there. The weather
 * request runs through WeatherManager; when it fails the rows are built without weather. A user
 * without a last position gets no answer.
 */
public class GetSensorTask {

    private final Context context;
    private final UserData user;
    private final OnResponseTask listener;

    public GetSensorTask(Context context, UserData user, OnResponseTask listener) {
        this.context = context;
        this.user = user;
        this.listener = listener;
    }

    public void execute() {
        final LastPosition lastPosition = user == null ? null : user.getLastPosition();
        if (lastPosition == null) {
            return;
        }
        new WeatherManager(new LatLng(lastPosition.getLatitude(), lastPosition.getLongitude()), new WeatherManager.WeatherInfoListener() {
            @Override
            public void onDataReceived(WeatherResponse result) {
                answer(lastPosition, result);
            }

            @Override
            public void onDataFailure() {
                answer(lastPosition, null);
            }
        });
    }

    private void answer(LastPosition lastPosition, WeatherResponse weather) {
        if (listener != null) {
            listener.onResponse(StringUtils.getSensors(context, lastPosition, weather));
        }
    }

    public interface OnResponseTask {
        void onResponse(List<Sensor> result);
    }
}
