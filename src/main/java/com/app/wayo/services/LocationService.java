/*
 * Collects high-accuracy fused location fixes, uploads them one at a time to the users API and
 * passes changed fixes to a client that binds through a Messenger. onStartCommand reads intervals
 * through initVariables, decides from app visibility and the intent whether the run has a
 * deadline, and builds and connects the GoogleApiClient; onConnected then requests updates, which
 * arrive in onLocationChanged. onLocationChanged throttles uploads with sendingPosition and
 * lastTimeSended, and sendPositions stops the service once a FOLLOW deadline has passed. A client
 * must send BIND_RESULT_RECEIVER with a ResultReceiver before it can get
 * MESSAGE_ON_LOCATION_CHANGE or MESSAGE_TEST_POST_POSITION_OK results.
 */
package com.app.wayo.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.app.wayo.WayoApplication;
import com.app.wayo.entities.LocationServiceIntent;
import com.app.wayo.entities.httpRequest.positions.SendPositionRequest;
import com.app.wayo.entities.httpRequest.positions.SendPositionsRequest;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.LocationUtils;
import com.app.wayo.utils.MyPhoneStateListener;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.SystemUtils;
import com.bugfender.sdk.Bugfender;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final int MESSAGE_ON_LOCATION_CHANGE = 101;
    public static final int MESSAGE_START_GEOFENCES = 105;
    public static final int MESSAGE_ADD_GEOFENCE = 107;
    public static final int MESSAGE_REMOVE_GEOFENCE = 108;
    /**
     * The only msg.what value IncomingHandler acts on; its bundle must carry the ResultReceiver
     * under the RESULT_RECEIVER key.
     */
    public static final int BIND_RESULT_RECEIVER = 200;
    public static final int MESSAGE_TEST_POST_POSITION_OK = 300;
    private final String TAG = "LocationService";
    /**
     * Wall-clock deadline in milliseconds for a FOLLOW run. It is static, so every instance of the
     * service shares it; onStartCommand sets it and sendPositions checks it.
     */
    private static long LAST_SEND_POSITION;
    public static final String RESULT_RECEIVER = "receiver", PLACES_PARAM = "places_param";
    private Messenger mMessenger = new Messenger(new IncomingHandler());
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private ResultReceiver mResultReceiver;
    private Context context;
    /**
     * Static intervals in milliseconds, overwritten from the app configuration in initVariables;
     * GPS_INTERVAL drives the fused location request and INTERVAL_SEND_POSITION is the minimum gap
     * between uploads.
     */
    public static int GPS_INTERVAL = 2000;
    public static int INTERVAL_SEND_POSITION = 3000;
    private MyPhoneStateListener phoneListener;
    /**
     * True while an upload request is in flight; the Retrofit callbacks and onStartCommand clear
     * it, and onLocationChanged skips uploads while it is set.
     */
    private boolean sendingPosition = false;
    /**
     * Values from the last upload that got any HTTP response; onLocationChanged compares each new
     * fix and battery level with them to decide whether to notify the client. A zero battery value
     * also forces a fresh battery read.
     */
    private int lastBatterySended = 0;
    private long lastTimeSended = 0;
    private long lastTimeCheckedBattery = 0;
    private double lastLatitudeSended;
    private double lastLongitudeSended;
    /**
     * formatter writes UTC with a literal Z suffix; formatterLocal writes the device's local time
     * with no zone.
     */
    private SimpleDateFormat formatter;
    private SimpleDateFormat formatterLocal;
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * FOLLOW runs end once LAST_SEND_POSITION has passed, INFINITE runs have no deadline, and the
     * field is null when the intent carried no type.
     */
    private LocationServiceIntent.Type serviceType;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, so the intervals are re-read each time, but they reach the
        // LocationRequest only when a new client is built.
        initVariables();

        // Get PhoneStateListener and listen to signal strength changes. It is registered once per
        // service instance and unregistered in onDestroy.
        if (phoneListener == null) {
            phoneListener = new MyPhoneStateListener();
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        Bugfender.d("BUGFENDER", "LocationService: onStartCommand");
        Log.d(TAG, "Location Service, onStartCommand");
        // Clears the upload flag so that a new start command allows the next due upload.
        sendingPosition = false;
        try {
            if (intent != null) {
                // With the app's UI hidden, the intent decides how long to run; with it visible,
                // the deadline is cleared and the run is treated as INFINITE.
                if (!WayoApplication.isActivityVisible()) {
                    serviceType = (LocationServiceIntent.Type) intent.getExtras().get(LocationServiceIntent.PARAM_TYPE);
                    if (serviceType != null) {
                        switch (serviceType) {
                            case FOLLOW:
                                // PARAM_TIME is read as an int of milliseconds added to the
                                // current time; for example 60000 gives a deadline one minute
                                // ahead, and a missing value gives a deadline of now.
                                long last = intent.getExtras().getInt(LocationServiceIntent.PARAM_TIME);
                                LAST_SEND_POSITION = System.currentTimeMillis() + last;
                                break;
                            // INFINITE leaves LAST_SEND_POSITION as it was; sendPositions consults
                            // it only for FOLLOW runs.
                            case INFINITE:
                                break;
                        }
                    } else {
                        // Without a type, the deadline is set 30 seconds (1000 * 30 ms) ahead.
                        LAST_SEND_POSITION = System.currentTimeMillis() + (1000 * 30);
                    }
                } else {
                    LAST_SEND_POSITION = 0;
                    serviceType = LocationServiceIntent.Type.INFINITE;
                }

                // The client is built once per instance; later start commands reuse the existing
                // one without reconnecting it.
                if (mGoogleApiClient == null) buildGoogleApiClient();
            }
        } catch (Exception e) {
            // Any failure above, such as an intent with no extras, is only printed, and the
            // service still returns START_STICKY.
            e.printStackTrace();
        }

        // START_STICKY lets the system restart the service with a null intent. In that case only
        // initVariables and the phone listener's registration run.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Updates are removed only while connected; disconnecting also stops a connect still in
        // progress from requesting them. Nulling the client lets a later start command build a
        // new one.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
        // Unregistering with LISTEN_NONE stops signal-strength callbacks; nulling the field lets
        // onStartCommand register a listener again.
        if (phoneListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only through this Messenger; its handler was created in the
        // service's constructor and runs on that thread's looper.
        return mMessenger.getBinder();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (mGoogleApiClient != null) {

            // Updates are requested only once the connection is up; the check skips the request if
            // the client has disconnected meanwhile.
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            Bugfender.d("BUGFENDER", "LocationService: onConnected");
            Log.d(TAG, "LocationService onConnected");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; nothing here reconnects or requests updates again.
        Bugfender.e("BUGFENDER", "LocationService: onConnectionSuspended");
        Log.e(TAG, "LocationService onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logged; the service keeps running with no location updates.
        Bugfender.e("BUGFENDER", "LocationService: onConnectionFailed");
        Log.e(TAG, "LocationService onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {

        // Convert m/s to km/h
        location.setSpeed(LocationUtils.metersPerSecondToKmPerHour(location.getSpeed()));

        long timeNow = System.currentTimeMillis();

        Bugfender.d("BUGFENDER", "LocationService: LOCATION CHANGED => lat:" + location.getLatitude() + "  lng:" + location.getLongitude() + "  acc:" + location.getAccuracy() + "  speed:" + location.getSpeed());
        Log.d(TAG, "LOCATION CHANGED => lat:" + location.getLatitude() + "  lng:" + location.getLongitude() + "  acc:" + location.getAccuracy() + "  speed:" + location.getSpeed());

        // Check battery condition
        int batteryLevel;
        // Battery is re-read at most every 300000 ms (5 minutes), or whenever no level has yet
        // been recorded from an upload response; otherwise the last uploaded level is reused.
        if (lastBatterySended == 0 || (timeNow - lastTimeCheckedBattery > 300000)) {
            lastTimeCheckedBattery = timeNow;
            batteryLevel = SystemUtils.getBatteryLevel(context);
        } else {
            batteryLevel = lastBatterySended;
        }

        if (!sendingPosition) {
            Bugfender.d("BUGFENDER", "LocationService: Difference between lastPosition and now: (" + timeNow + " - "+ lastTimeSended +") = " + (timeNow - lastTimeSended) + (timeNow - lastTimeSended > INTERVAL_SEND_POSITION ? "" : " -> Too fast to send a new position, skip") );
            Log.d(TAG, "Difference between lastPosition and now: (" + timeNow + " - "+ lastTimeSended +") = " + (timeNow - lastTimeSended) + (timeNow - lastTimeSended > INTERVAL_SEND_POSITION ? "" : " -> Too fast to send a new position, skip") );

            // The comparison is strict: with the default 3000 ms, a fix exactly 3000 ms after the
            // last answered upload is skipped and one at 3001 ms is uploaded. lastTimeSended
            // starts at 0, so the first fix of an instance is due.
            if (timeNow - lastTimeSended > INTERVAL_SEND_POSITION) {
                sendPositions(location, batteryLevel);
            }
        } else {
            Bugfender.d("BUGFENDER", "LocationService: We are currently sending a positions, skip");
            Log.d(TAG, "We are currently sending a positions, skip");
        }

        // The client is notified whenever position or battery differs from the last answered
        // upload, even when no upload went out for this fix.
        if (location.getLatitude() != lastLatitudeSended || location.getLongitude() != lastLongitudeSended || lastBatterySended != batteryLevel)
            sendResult(location);
    }

    private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext()).
                addApi(LocationServices.API).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                build();

        // Interval and fastest interval are both GPS_INTERVAL and the smallest displacement is 0,
        // so fixes keep arriving about every GPS_INTERVAL ms even when the device does not move.
        mLocationRequest = new LocationRequest().
                setInterval(GPS_INTERVAL).
                setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).
                setFastestInterval(GPS_INTERVAL).
                setSmallestDisplacement(0);

        // connect returns before the connection is up; location updates are requested later in
        // onConnected.
        mGoogleApiClient.connect();
        Bugfender.d("BUGFENDER", "LocationService: GoogleApiClient connected");
        Log.d(TAG, "GoogleApiClient connected");
    }

    private void initVariables() {

        if (sharedPreferencesManager == null) sharedPreferencesManager = new SharedPreferencesManager(this);
        context = this;

        // Init date objects for positions
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // A new formatter is built on each start command and used only from this service's
        // callbacks.
        formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        formatter.setTimeZone(tz);
        formatterLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        // Configuration values are multiplied by 1000, so they are taken as seconds; for example a
        // GPS interval of 5 gives 5000 ms. A zero value, or any exception such as missing global
        // data, falls back to 2000 and 3000 ms.
        try {
            GPS_INTERVAL = GlobalDataManager.getInstance(this).getGlobalData().getAppConfiguration().getGpsInterval() * 1000;
            INTERVAL_SEND_POSITION = GlobalDataManager.getInstance(this).getGlobalData().getAppConfiguration().getGpsSendInterval() * 1000;
            if (GPS_INTERVAL == 0) GPS_INTERVAL = 2000;
            if (INTERVAL_SEND_POSITION == 0) INTERVAL_SEND_POSITION = 3000;
        } catch (Exception e) {
            GPS_INTERVAL = 2000;
            INTERVAL_SEND_POSITION = 3000;
        }
    }

    /**
     * Receives client messages: BIND_RESULT_RECEIVER stores the sent ResultReceiver, replacing any
     * earlier one, and any other code is ignored.
     */
    private final class IncomingHandler extends Handler {

        Bundle bundle;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            bundle = msg.getData();

            switch (msg.what) {
                case BIND_RESULT_RECEIVER:

                    mResultReceiver = bundle.getParcelable(RESULT_RECEIVER);

                    break;
            }
        }
    }

    /**
     * Sends the fix under the key "location" with MESSAGE_ON_LOCATION_CHANGE; with no bound
     * receiver the fix is not passed on.
     */
    private void sendResult(Location location) {

        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("location", location);
            mResultReceiver.send(MESSAGE_ON_LOCATION_CHANGE, bundle);
        }
    }

    private void sendPositions(final Location location, final int batLevel) {

        // The FOLLOW deadline is checked only when an upload is due. Once it has passed, location
        // updates are removed, the client is disconnected and dropped, and the service stops.
        if (serviceType == LocationServiceIntent.Type.FOLLOW && LAST_SEND_POSITION < System.currentTimeMillis()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
            // stopSelf leads to onDestroy, which finds the client already null and only
            // unregisters the phone listener.
            stopSelf();
            Bugfender.d("BUGFENDER", "LocationService: Stop service by time");
            Log.d(TAG, "Stop service by time");
        } else {

            // Set before the request is built, so fixes arriving in the meantime skip uploading;
            // the callbacks and the catch below clear it again.
            sendingPosition = true;
            if (sharedPreferencesManager == null) {
                sharedPreferencesManager = new SharedPreferencesManager(context);
            }

            // The token is read from preferences for every upload, so a token stored later is
            // picked up on the next send.
            String token = sharedPreferencesManager.readPreference("shared_preferences_token", "");

            List<SendPositionRequest> positions = new ArrayList<>();

            long timeNow = System.currentTimeMillis();

            // Each request carries a single position, stamped with the upload moment in UTC and in
            // local time rather than with the fix's own time.
            positions.add(new SendPositionRequest(
                    location.getLatitude(),
                    location.getLongitude(),
                    batLevel,
                    location.getSpeed(),
                    location.getAltitude(),
                    location.getBearing(),
                    location.getAccuracy(),
                    formatter.format(timeNow),
                    formatterLocal.format(timeNow),
                    location.getProvider()));

            DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
            // Medium-format local time string, sent back to the client with
            // MESSAGE_TEST_POST_POSITION_OK.
            final String now = dateFormat.format(System.currentTimeMillis());

            final UsersService service = ServicesFactory.getInstance().getUsersServiceNoTimeout();

            try {

                SendPositionsRequest sendPositionsRequest = new SendPositionsRequest(token, positions);

                Call<Void> callSendPositions = service.sendPositions(sendPositionsRequest);
                callSendPositions.enqueue(new Callback<Void>() {

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Any HTTP response, whatever its code, counts as sent: it clears the flag
                        // and records this fix, battery level and time, which restarts the
                        // INTERVAL_SEND_POSITION wait.
                        sendingPosition = false;
                        lastLatitudeSended = location.getLatitude();
                        lastLongitudeSended = location.getLongitude();
                        lastBatterySended = batLevel;
                        lastTimeSended = System.currentTimeMillis();

                        if (response == null) {
                            Bugfender.d("BUGFENDER", "LocationService: Response = null");
                            Log.d(TAG, "Response = null");
                        } else {

                            // Only HTTP 200 notifies the client; any other code leads to no
                            // further action.
                            switch (response.code()) {
                                default:
                                    break;

                                case HttpURLConnection.HTTP_OK:
                                    try {

                                        Bundle bundle = new Bundle();
                                        bundle.putString("timestamp", now);

                                        if (mResultReceiver != null)
                                            mResultReceiver.send(MESSAGE_TEST_POST_POSITION_OK, bundle);

                                        Bugfender.d("BUGFENDER", "LocationService: SUCCESS Send positions (" + response.code() + ") " + location.toString());
                                        Log.d(TAG, "SUCCESS Send positions (" + response.code() + ") " + location.toString());
                                    } catch (Exception e) {
                                        Bugfender.w("BUGFENDER", "LocationService: Exception send position: " + e.toString());
                                        Log.w(TAG, "Exception send position: " + e.toString());
                                    }
                                    break;
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // A failed request leaves lastTimeSended and the other recorded values
                        // unchanged, so the next fix is measured against the last answered upload.
                        sendingPosition = false;

                        try{
                            Bugfender.w("BUGFENDER", "LocationService: ERROR Send positions - " + t.toString());
                            Log.w(TAG, "ERROR Send positions - " + t.toString());
                        }catch(Exception e) {
                            Bugfender.w("BUGFENDER", "LocationService: ERROR Send positions");
                            Log.w(TAG, "ERROR Send positions");
                        }
                    }
                });

            } catch (Exception e) {
                // Catches failures while building or enqueuing the request; clearing
                // sendingPosition here keeps later fixes from being skipped as if an upload were
                // still running.
                Bugfender.w("BUGFENDER", "LocationService: Exception sending positions: " + e.toString());
                Log.w(TAG, "Exception sending positions: " + e.toString());
                sendingPosition = false;
                e.printStackTrace();
            }

        }
    }
}
