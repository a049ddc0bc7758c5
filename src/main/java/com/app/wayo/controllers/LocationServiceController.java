/*
 * Runs LocationService and passes its location updates to an UpdateMyPositionListener.
 * startService both starts and binds the service, so the service keeps running after unbinding
 * until stopService stops it. Once bound, the binder is wrapped in a Messenger, and a
 * ResultReceiver is sent to the service in a BIND_RESULT_RECEIVER message. The service reports
 * back through that receiver, and each MESSAGE_ON_LOCATION_CHANGE result is passed on with its
 * "location" extra.
 */
package com.app.wayo.controllers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.app.wayo.entities.LocationServiceIntent;
import com.app.wayo.services.LocationService;
import com.app.wayo.utils.SystemUtils;
import com.bugfender.sdk.Bugfender;

public class LocationServiceController {

    private final String TAG = "LocationServiceCntl";
    private Context context;
    private Intent locationServiceIntent;
    private UpdateMyPositionListener callback;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mServiceBound = true;
            mMessenger = new Messenger(service);

            // The receiver has no Handler, so results run on the thread that calls send on it
            // instead of being posted to a looper.
            bindResultReceiver(new ServiceIncomingReceiver(null));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceBound = false;
            mMessenger = null;
        }
    };

    private boolean mServiceBound;
    private Messenger mMessenger;

    public LocationServiceController(Context context, UpdateMyPositionListener listener) {
        this.context = context;
        this.callback = listener;

        locationServiceIntent = new Intent(context, LocationService.class);
        // Starting and binding both use this one intent, tagged with Type.INFINITE under
        // PARAM_TYPE.
        locationServiceIntent.putExtra(LocationServiceIntent.PARAM_TYPE, LocationServiceIntent.Type.INFINITE);
    }

    public void startService() {
        context.startService(locationServiceIntent);
        context.bindService(locationServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopService() {
        // unbindService throws IllegalArgumentException for a connection that is not registered,
        // so it is called only when bound.
        if (mServiceBound) {
            context.unbindService(mConnection);
            mServiceBound = false;
        }

        // The service is stopped only when SystemUtils reports it running.
        if (SystemUtils.isLocationServiceActive(context)) {
            context.stopService(locationServiceIntent);
        }
    }

    public ServiceConnection getmConnection() {
        return mConnection;
    }

    public void setmServiceBound(boolean mServiceBound) {
        this.mServiceBound = mServiceBound;
    }

    public boolean ismServiceBound() {
        return mServiceBound;
    }

    private void bindResultReceiver(ServiceIncomingReceiver serviceProtocol) {
        // mMessenger is set only in onServiceConnected, so nothing is sent unless bound. A
        // RemoteException is logged locally and to Bugfender and is not retried.
        if (mServiceBound) {
            Message msg = Message.obtain();
            msg.what = LocationService.BIND_RESULT_RECEIVER;

            Bundle bundle = new Bundle();
            bundle.putParcelable(LocationService.RESULT_RECEIVER, serviceProtocol);
            msg.setData(bundle);

            try {
                mMessenger.send(msg);
            } catch (RemoteException e) {
                Bugfender.e("BUGFENDER", TAG + ": RemoteException bindResultReceiver: " + e.toString());
                Log.e(TAG, "RemoteException bindResultReceiver: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    private class ServiceIncomingReceiver extends ResultReceiver implements Parcelable {

        ServiceIncomingReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                case LocationService.MESSAGE_ON_LOCATION_CHANGE:
                    // Other result codes are ignored, and a null listener drops the update.
                    Location location = resultData.getParcelable("location");

                    if (callback != null)
                        callback.onMyPositionRetrieved(location);
                    break;

                default:
                    break;
            }
        }
    }

    public interface UpdateMyPositionListener {
        void onMyPositionRetrieved(Location location);
    }
}
