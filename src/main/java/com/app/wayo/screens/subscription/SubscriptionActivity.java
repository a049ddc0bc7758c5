/*
 * Shows the app's subscription plans with their store prices, starts a purchase or a plan change
 * when a plan is tapped, and reports finished purchases to the backend. The parent
 * PurchaseActivity delivers SKU details through onResponseSubs, which stores each plan's
 * SkuDetails as the tag of its buy button. It delivers owned purchases through
 * currentSubsctiptions, which keeps them for plan switching. Click handlers read those tags and
 * call buySku, passing the owned SKU when switching plans. When a purchase completes,
 * onFinishPurchase posts it to the users service and swaps the plan list for the subscribed view,
 * and the GlobalDataManager premium flag is updated from the backend results.
 */
package com.app.wayo.screens.subscription;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.app.wayo.R;
import com.app.wayo.components.layout.TextViewCustomFont;
import com.app.wayo.entities.httpRequest.subscription.PurchaseRequest;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.billing.PurchaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionActivity extends PurchaseActivity implements View.OnClickListener {
    private static final String TAG = "DOONAMIS";

    /**
     * Buy buttons carry their plan's SkuDetails as the view tag once onResponseSubs has run; until
     * then the tag is null and a tap does nothing.
     */
    RelativeLayout btnYear;
    RelativeLayout btnMonth;
    LinearLayout llSubscriptions;
    ImageView ivOk1;
    ImageView ivOk2;
    TextViewCustomFont tvTitleYear;
    TextViewCustomFont tvPriceYear;
    TextViewCustomFont tvTitleMonth;
    TextViewCustomFont tvPriceMonth;
    /**
     * rlMonth and rlYear are the plan buttons of the already-subscribed section; their taps switch
     * plans using the SkuDetails tagged on btnMonth and btnYear.
     */
    RelativeLayout rlMonth;
    RelativeLayout rlYear;
    TextViewCustomFont tvTitleYearSub;
    TextViewCustomFont tvPriceYearSub;
    TextViewCustomFont tvTitleMonthSub;
    TextViewCustomFont tvPriceMonthSub;
    TextViewCustomFont tvUnsuscribe;
    LinearLayout llUnSub;

    ImageView backBtn;
    /**
     * Owned subscriptions as last reported by currentSubsctiptions; null until that callback runs,
     * and both switch handlers read its first entry.
     */
    private List<Purchase> currentPurchase;

    SharedPreferencesManager sharedPreferencesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_subscription);
        btnYear = (RelativeLayout) findViewById(R.id.bt_one_year);
        btnMonth = (RelativeLayout) findViewById(R.id.bt_one_month);
        llSubscriptions = (LinearLayout) findViewById(R.id.ll_subscriptions);
        ivOk1 = (ImageView) findViewById(R.id.iv_ok_sub_1);
        ivOk2 = (ImageView) findViewById(R.id.iv_ok_sub_2);
        tvTitleYear = (TextViewCustomFont) findViewById(R.id.tv_title_o1);
        tvPriceYear = (TextViewCustomFont) findViewById(R.id.tv_price_o1);
        tvTitleMonth = (TextViewCustomFont) findViewById(R.id.tv_title_o2);
        tvPriceMonth = (TextViewCustomFont) findViewById(R.id.tv_price_o2);
        rlMonth = (RelativeLayout) findViewById(R.id.bt_one_month_sub);
        rlYear = (RelativeLayout) findViewById(R.id.bt_one_year_sub);
        tvTitleYearSub = (TextViewCustomFont) findViewById(R.id.tv_title_o1_sub);
        tvPriceYearSub = (TextViewCustomFont) findViewById(R.id.tv_price_o1_sub);
        tvTitleMonthSub = (TextViewCustomFont) findViewById(R.id.tv_title_o2_sub);
        tvPriceMonthSub = (TextViewCustomFont) findViewById(R.id.tv_price_o2_sub);
        tvUnsuscribe = (TextViewCustomFont) findViewById(R.id.tv_unsuscribe);
        llUnSub = (LinearLayout) findViewById(R.id.ll_unsubscriptions);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        tvUnsuscribe.setOnClickListener(this);
        btnMonth.setOnClickListener(this);
        btnYear.setOnClickListener(this);
        rlMonth.setOnClickListener(this);
        rlYear.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.bt_one_month:
                onClickBuyMonth();
                break;
            case R.id.bt_one_year:
                onClickBuyYear();
                break;
            case R.id.bt_one_year_sub:
                onClickBuyYearSub();
                break;
            case R.id.bt_one_month_sub:
                onClickBuyMonthSub();
                break;
            case R.id.tv_unsuscribe:
                cancelSubscription();
                break;
        }

    }

    /**
     * Creates the preferences reader that both billing callbacks use to read the session token.
     */
    void init() {
        sharedPreferencesManager = new SharedPreferencesManager(SubscriptionActivity.this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);

        }
    }

    void onClickBuyMonth() {
        if (btnMonth.getTag() != null) {
            SkuDetails skuDetails = (SkuDetails) btnMonth.getTag();
            buySku(skuDetails, null);
        }
    }

    void onClickBuyYear() {
        if (btnYear.getTag() != null) {
            SkuDetails skuDetails = (SkuDetails) btnYear.getTag();
            buySku(skuDetails, null);
        }
    }

    /**
     * Switching plans passes the currently owned SKU along with the target plan's details;
     * currentPurchase must hold at least one purchase, because get(0) runs before the tag check.
     */
    void onClickBuyMonthSub() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(currentPurchase.get(0).getSku());
        if (btnMonth.getTag() != null) {
            SkuDetails skuDetails = (SkuDetails) btnMonth.getTag();
            buySku(skuDetails, skus);
        }
    }

    void onClickBuyYearSub() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(currentPurchase.get(0).getSku());
        if (btnYear.getTag() != null) {
            SkuDetails skuDetails = (SkuDetails) btnYear.getTag();
            buySku(skuDetails, skus);
        }
    }

    @Override
    public void onResponseSubs(List<SkuDetails> listSubs) {
        // Matches each returned subscription by SKU id. The first id fills the monthly button and
        // labels and the second fills the yearly ones, each adding a "/mo" or "/yr" suffix to the
        // store's formatted price; any other id is ignored.
        for (SkuDetails sd : listSubs) {
            Log.w("DOONAMIS123", sd.toString());
            if (sd.getSku().equals("wayo_subscription_1")) {
                btnMonth.setTag(sd);
                tvPriceMonth.setText(sd.getPrice() + "/mo");
                tvPriceMonthSub.setText(sd.getPrice() + "/mo");
            } else if (sd.getSku().equals("wayo_subscription_2")) {
                tvPriceYear.setText(sd.getPrice() + "/yr");
                tvPriceYearSub.setText(sd.getPrice() + "/yr");
                btnYear.setTag(sd);
            }

        }
    }

    @Override
    public void onResponseInApp(List<SkuDetails> listInApp) {

    }

    @Override
    public void currentSubsctiptions(List<Purchase> list) {
        currentPurchase = list;
        // When the store reports no subscriptions but the local data still marks the user premium,
        // the backend is asked to cancel the subscription for this token.
        if(list.size() == 0 && GlobalDataManager.getInstance(this).getGlobalData().isPremium()){
            UsersService us = ServicesFactory.getInstance().getUsersService();
            String token = sharedPreferencesManager.readPreference("shared_preferences_token", "");
            us.cancelSubscription(token).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // Any HTTP response clears the local premium flag, including an error code;
                    // only a network failure leaves it set.
                    GlobalDataManager.getInstance(getApplicationContext()).getGlobalData()
                            .setPremium(false);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.d("DOONAMIS123", "RESPONSE FAILURE");
                }
            });
        }
    }

    @Override
    public void onFinishPurchase(Purchase purchase) {
        UsersService us = ServicesFactory.getInstance().getUsersService();
        String token = sharedPreferencesManager.readPreference("shared_preferences_token", "");
        // The request body is the purchase's toString with its leading label removed, leaving the
        // JSON text. Premium is set locally only after a successful response.
        us.addSubscription(new PurchaseRequest(token, purchase.toString().replace("Purchase. Json: ", ""))).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d("DOONAMIS123", "RESPONSE CODE : " + response.code());
                if (response.isSuccessful()) {
                    GlobalDataManager.getInstance(getApplicationContext()).getGlobalData()
                            .setPremium(true);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("DOONAMIS123", "RESPONSE FAILURE");
            }
        });
        // The screen switches to the subscribed view straight away, without waiting for the
        // backend call to finish.
        updateUI(purchase);
    }


    /**
     * Does nothing for a null purchase. Otherwise it hides the plan list, shows the subscribed
     * section and ticks the owned plan: ivOk2 for the monthly SKU and ivOk1 for the yearly one. It
     * then fills the unsubscribe label with the first ten characters of the stored expiry value.
     */
    private void updateUI(Purchase purchase) {
        if (purchase != null) {
            llSubscriptions.setVisibility(View.GONE);
            llUnSub.setVisibility(View.VISIBLE);
            if (purchase.getSku().equals("wayo_subscription_1")) {
                ivOk2.setVisibility(View.VISIBLE);
                ivOk1.setVisibility(View.INVISIBLE);
            } else if (purchase.getSku().equals("wayo_subscription_2")) {
                ivOk1.setVisibility(View.VISIBLE);
                ivOk2.setVisibility(View.INVISIBLE);
            }
            try {
                tvUnsuscribe.setText(String.format(Locale.getDefault(), getString(R.string.unsubscribe), GlobalDataManager.getInstance(this).getGlobalData().getInfoSubscription().getExpiresOn().substring(0,10)));
            } catch (NullPointerException npe) {
                tvUnsuscribe.setVisibility(View.GONE);
            }

            // This block replaces the text set above, choosing the wording by whether the purchase
            // auto-renews. In both blocks, a missing subscription info or expiry value raises
            // NullPointerException, and the label is hidden.
            try {
                String unsuscribe;
                unsuscribe = purchase.isAutoRenewing() ? getString(R.string.unsubscribe) : getString(R.string.subcription_no_autonewed);
                tvUnsuscribe.setText(String.format(Locale.getDefault(), unsuscribe, GlobalDataManager.getInstance(this).getGlobalData().getInfoSubscription().getExpiresOn().substring(0,10)));
            } catch (NullPointerException npe) {
                tvUnsuscribe.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Cancellation is handled outside the app: a VIEW intent opens the store's account page, where
     * the user manages the subscription.
     */
    private void cancelSubscription() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account"));
        startActivity(browserIntent);
    }

}
