/*
 * Holds the in-app billing service interface while a bound connection is up: onServiceConnected
 * wraps the binder with IInAppBillingService.Stub.asInterface and onServiceDisconnected clears it,
 * so getService returns null before connecting and after the connection is lost.
 */
package com.app.wayo.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

public class ServiceConnect implements ServiceConnection {

    private IInAppBillingService service = null;

    public void onServiceConnected(ComponentName name, IBinder service) {
        this.service = (IInAppBillingService.Stub.asInterface(service));
    }

    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public IInAppBillingService getService() {
        return service;
    }
}
