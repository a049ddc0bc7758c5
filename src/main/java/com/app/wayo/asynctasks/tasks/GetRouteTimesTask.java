package com.app.wayo.asynctasks.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.app.wayo.entities.httpResponse.google.DirectionResponse;
import com.app.wayo.services.http.GoogleService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.utils.UtilsForLanguage;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Asks the Google directions API for the route from start to end by car, bike and on foot, and
 * hands the answers, each tagged with its travel mode, to the listener on the UI thread. A mode
 * whose request fails is left out of the list.
 */
public class GetRouteTimesTask extends AsyncTask<Void, Void, ArrayList<DirectionResponse>> {

    private static final String TAG = "GetRouteTimesTask";
    private static final String[] MODES = {"driving", "bicycling", "walking"};
    /**
     * The project holds no Google API key.
     */
    private static final String GOOGLE_API_KEY = "";

    private final Context context;
    private final LatLng start;
    private final LatLng end;
    private final GetDirectionsListener listener;

    public GetRouteTimesTask(Context context, LatLng start, LatLng end, GetDirectionsListener listener) {
        this.context = context;
        this.start = start;
        this.end = end;
        this.listener = listener;
    }

    @Override
    protected ArrayList<DirectionResponse> doInBackground(Void... params) {
        GoogleService service = ServicesFactory.getInstance().getGoogleService();
        String language = UtilsForLanguage.currentLanguage(context);
        ArrayList<DirectionResponse> directions = new ArrayList<>();
        for (String mode : MODES) {
            try {
                Response<DirectionResponse> response = service.directionsTime(start.latitude + "," + start.longitude,
                        end.latitude + "," + end.longitude, language, mode, GOOGLE_API_KEY).execute();
                DirectionResponse direction = response.isSuccessful() ? response.body() : null;
                if (direction != null) {
                    direction.setType(mode);
                    directions.add(direction);
                }
            } catch (Exception e) {
                Log.w(TAG, mode + " directions failed: " + e);
            }
        }
        return directions;
    }

    @Override
    protected void onPostExecute(ArrayList<DirectionResponse> directions) {
        if (listener != null) {
            listener.onDirectionsRetrieved(directions);
        }
    }

    public interface GetDirectionsListener {
        void onDirectionsRetrieved(ArrayList<DirectionResponse> directions);
    }
}
