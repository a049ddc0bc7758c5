package com.app.wayo.asynctasks.tasks;

import android.util.Log;

import com.app.wayo.asynctasks.TaskManager;
import com.app.wayo.entities.httpResponse.google.GeocodingResponse;
import com.app.wayo.events.UpdateAddressEvent;
import com.app.wayo.services.http.GoogleService;
import com.app.wayo.services.http.ServicesFactory;

import java.io.InterruptedIOException;
import java.util.ArrayList;

import retrofit2.Response;

/**
 * Reverse-geocodes each event's position through the Google geocoding API and hands the results to
 * TaskManager. The user's own address (mySelf) goes to onLocationReceivedTaskDone and only when
 * found. For the other users the addresses found go to onTaskDone, and when none is found
 * notifyTaskDone keeps the polling chain going. An interrupt stops the lookups early.
 */
public class AddressesTaskRunnable extends ApiCallRunnable {

    private static final String TAG = "AddressesTaskRunnable";
    /**
     * The project holds no Google API key.
     */
    private static final String GOOGLE_API_KEY = "";

    private final TaskManager taskManager;
    private final ArrayList<UpdateAddressEvent> events;
    private final boolean mySelf;

    public AddressesTaskRunnable(TaskManager taskManager, ArrayList<UpdateAddressEvent> events, boolean mySelf) {
        this.taskManager = taskManager;
        this.events = events;
        this.mySelf = mySelf;
    }

    @Override
    protected void execute() {
        GoogleService service = ServicesFactory.getInstance().getGoogleService();
        ArrayList<UpdateAddressEvent> found = new ArrayList<>();
        for (UpdateAddressEvent event : events) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            try {
                Response<GeocodingResponse> response = service.geocoding(event.getLatitude() + "," + event.getLongitude(), GOOGLE_API_KEY).execute();
                GeocodingResponse body = response.isSuccessful() ? response.body() : null;
                if (body != null && body.getResults() != null && !body.getResults().isEmpty()
                        && body.getResults().get(0).getFormattedAddress() != null) {
                    String address = body.getResults().get(0).getFormattedAddress();
                    event.setAddress(address);
                    found.add(event);
                }
            } catch (InterruptedIOException e) {
                break;
            } catch (Exception e) {
                Log.w(TAG, "geocoding failed: " + e);
            }
        }

        if (mySelf) {
            for (UpdateAddressEvent event : found) {
                taskManager.onLocationReceivedTaskDone(event);
            }
        } else if (found.isEmpty()) {
            taskManager.notifyTaskDone();
        } else {
            taskManager.onTaskDone(found);
        }
    }
}
