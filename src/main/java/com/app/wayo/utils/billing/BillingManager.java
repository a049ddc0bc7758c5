/*
 * Connects to the billing client on construction and forwards its asynchronous answers. A
 * successful setup reaches the BillingUpdatesListener, which in PurchaseActivity calls getListSubs
 * back. That call delivers the subscription details and then the owned subscriptions to the
 * OnResponseListener. Purchases finished in the store flow return through onPurchasesUpdated,
 * which hands the whole list to the update listener and each purchase to the response listener. A
 * disconnect is only logged, and destroy ends the connection.
 */
package com.app.wayo.utils.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps the BillingClient. Setup is reported to the update listener; the subscriptions, the current
 * purchases and finished purchases go to the OnResponseListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * These are the two ids that getListSubs asks the store about, as subscriptions.
     */
    public static final String SKU_MONTH = "wayo_subscription_1";
    public static final String SKU_YEAR = "wayo_subscription_2";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mUpdatesListener;
    private final OnResponseListener mResponseListener;
    private final BillingClient mBillingClient;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener, OnResponseListener responseListener) {
        mActivity = activity;
        mUpdatesListener = updatesListener;
        mResponseListener = responseListener;
        // This manager is the client's PurchasesUpdatedListener, so the outcome of every launched
        // purchase flow comes back to onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Only an OK setup notifies the listener. On failure nothing downstream runs, so
                // getListSubs is never reached through the setup path.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    mUpdatesListener.onBillingClientSetupFinished();
                } else {
                    Log.w(TAG, "Billing setup failed: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    /**
     * Asks for the subscriptions (answered by onResponseSubs), then for the active ones (answered
     * by currentSubsctiptions).
     */
    public void getListSubs() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(SKU_MONTH, SKU_YEAR))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // A failed or null details answer skips onResponseSubs, but the owned
                // subscriptions are still queried and reported below.
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    mResponseListener.onResponseSubs(skuDetailsList);
                }
                // queryPurchases answers synchronously inside the details callback, so
                // currentSubsctiptions always follows onResponseSubs whenever that one fires.
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                List<Purchase> purchases = result.getPurchasesList();
                // Any failure gives an empty list rather than null, so implementers can iterate
                // without a check.
                mResponseListener.currentSubsctiptions(
                        result.getResponseCode() == BillingClient.BillingResponse.OK && purchases != null
                                ? purchases : new ArrayList<Purchase>());
            }
        });
    }

    /**
     * Starts the store's purchase flow for the SKU. oldSkus, when not null, are the subscriptions it
     * replaces.
     */
    public void initiatePurchaseFlow(String skuId, ArrayList<String> oldSkus, String skuType) {
        // A null oldSkus starts a plain new subscription. Owned SKUs passed here ask the store to
        // replace them with skuId.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(skuId)
                .setType(skuType)
                .setOldSkus(oldSkus)
                .build();
        mBillingClient.launchBillingFlow(mActivity, params);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Cancelled purchases and errors are only logged, and neither listener hears of them.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            mUpdatesListener.onPurchasesUpdated(purchases);
            // Each purchase reaches both listeners: the whole list through mUpdatesListener, and
            // one at a time through mResponseListener.
            for (Purchase purchase : purchases) {
                mResponseListener.onFinishPurchase(purchase);
            }
        } else {
            Log.i(TAG, "Purchase not completed: " + responseCode);
        }
    }

    public void destroy() {
        mBillingClient.endConnection();
    }
}
