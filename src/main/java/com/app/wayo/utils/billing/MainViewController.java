/*
 * Adapts BillingManager's BillingUpdatesListener to a two-method Callback. The single
 * UpdateListener built in the constructor forwards setup completion unchanged. It splits each
 * purchases list into one onFinishPurchase call per purchase, in list order. Hand
 * getUpdateListener() to the BillingManager.
 */
package com.app.wayo.utils.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Turns BillingManager's updates into the screen's Callback.
 */
public class MainViewController {

    private final Callback callback;
    private final BillingManager.BillingUpdatesListener updateListener;

    public MainViewController(Callback callback) {
        this.callback = callback;
        this.updateListener = new UpdateListener();
    }

    public BillingManager.BillingUpdatesListener getUpdateListener() {
        return updateListener;
    }

    public interface Callback {
        void onBillingManagerSetupFinished();

        void onFinishPurchase(Purchase purchase);
    }

    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            callback.onBillingManagerSetupFinished();
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // An empty list makes no callback. A null list is never passed here, because
            // BillingManager forwards only non-null lists.
            for (Purchase purchase : purchases) {
                callback.onFinishPurchase(purchase);
            }
        }
    }
}
