package com.app.wayo.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.app.wayo.WayoApplication;
import com.app.wayo.components.popups.baseclasses.PopUp;
import com.app.wayo.components.popups.baseclasses.PopUpFactory;
import com.app.wayo.components.popups.baseclasses.PopupClickListener;
import com.app.wayo.screens.subscription.SubscriptionActivity;

/**
 * Base of the app's screens: marks the app visible while one of them is in front and shows the
 * premium popup.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        WayoApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WayoApplication.activityPaused();
    }

    /**
     * The positive button opens the subscription screen, the negative one only dismisses.
     */
    public void showPremiumPop() {
        final PopUp popUp = PopUpFactory.create(PopUp.Type.PREMIUM_POPUP, new Bundle());
        popUp.showPopUp(getSupportFragmentManager());
        popUp.setPositiveListener(new PopupClickListener() {
            @Override
            public void onClick(View view, DialogFragment dialog) {
                startActivity(new Intent(BaseActivity.this, SubscriptionActivity.class));
                popUp.dismissPopUp();
            }
        });
        popUp.setNegativeListener(new PopupClickListener() {
            @Override
            public void onClick(View view, DialogFragment dialog) {
                popUp.dismissPopUp();
            }
        });
    }

    /**
     * Called after an SOS is sent; screens that show the SOS state override it.
     */
    public void sosCall() {
    }
}
