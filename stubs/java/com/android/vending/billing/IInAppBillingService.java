// Stand-in for the Play Store's legacy IInAppBillingService AIDL interface; no store service can be bound here.
package com.android.vending.billing;

import android.os.IBinder;

public interface IInAppBillingService {
    abstract class Stub implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            return null;
        }
    }
}
