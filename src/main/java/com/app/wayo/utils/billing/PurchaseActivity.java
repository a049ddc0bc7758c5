package com.app.wayo.utils.billing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/**
 * Base of the screens that sell subscriptions: connects to billing on creation and asks for the
 * subscriptions and the active ones, which arrive through OnResponseListener.
 */
public abstract class PurchaseActivity extends AppCompatActivity implements OnResponseListener {

    protected BillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainViewController viewController = new MainViewController(new MainViewController.Callback() {
            @Override
            public void onBillingManagerSetupFinished() {
                mBillingManager.getListSubs();
            }

            @Override
            public void onFinishPurchase(Purchase purchase) {
                // Finished purchases reach the screen through OnResponseListener.onFinishPurchase.
            }
        });
        mBillingManager = new BillingManager(this, viewController.getUpdateListener(), this);
    }

    @Override
    protected void onDestroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Buys the SKU; oldSkus, when not null, are the subscriptions it replaces.
     */
    protected void buySku(SkuDetails sku, ArrayList<String> oldSkus) {
        mBillingManager.initiatePurchaseFlow(sku.getSku(), oldSkus, sku.getType());
    }

    @Override
    public void onResponseSkuById(SkuDetails item) {
    }
}
