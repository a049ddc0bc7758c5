package com.app.wayo.utils.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Answers of the billing service, as BillingManager hands them on.
 */
public interface OnResponseListener {

    void onResponseSubs(List<SkuDetails> listSubs);

    void onResponseInApp(List<SkuDetails> listInApp);

    void onResponseSkuById(SkuDetails item);

    void onFinishPurchase(Purchase purchase);

    void currentSubsctiptions(List<Purchase> list);
}
