/*
 * Drives the bottom sheet that shows the signed-in user's own status: battery, address, current
 * speed and whether their position is shown to others. The constructor reads the user once from
 * global data. setData fills every field and records the visibility flag, and the update methods
 * then refresh single values as new readings arrive. Clicks on the visibility, add-place, historic
 * and km rows go to the callback. A visibility click first flips the stored flag, then reports it
 * and redraws the row.
 */
package com.app.wayo.screens.home.bottomSheets;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.home.controllers.BottomSheetController;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.ViewUtils;

public class MySelfBottomSheetController implements View.OnClickListener {

    private Context context;
    private LinearLayout layout;
    private TextView batteryText;
    private ImageView batteryImage;
    private TextView addressText;
    private LinearLayout visibilityLayout;
    private ImageView visibilityImage;
    private TextView visibilityText;
    private LinearLayout addPlaceLayout;
    private LinearLayout historicLayout;
    BottomSheetController.MySelfBottomSheetListener callback;
    private BottomSheetBehavior behaviour;
    /**
     * True means the position is currently shown, so the row offers to hide it (ic_hidden with the
     * hide text); false shows ic_visible with the show text.
     */
    private boolean visibility;
    private LoginRegisterResponse globalData;
    /**
     * Read once in the constructor; updateBattery compares new readings with this object's last
     * position.
     */
    private UserData user;
    private TextView kmText;
    private LinearLayout linearKm;

    /**
     * Every view passed in is dereferenced or used as a click target, including linearKm, so all
     * must be set on the builder.
     */
    public MySelfBottomSheetController(Builder builder) {
        this.context = builder.context;
        this.layout = builder.layout;
        this.batteryText = builder.batteryText;
        this.batteryImage = builder.batteryImage;
        this.addressText = builder.addressText;
        this.visibilityLayout = builder.visibilityLayout;
        this.visibilityImage = builder.visibilityImage;
        this.visibilityText = builder.visibilityText;
        this.addPlaceLayout = builder.addPlaceLayout;
        this.historicLayout = builder.historicLayout;
        this.kmText = builder.kmText;
        this.linearKm = builder.linearKm;
        this.callback = builder.callback;
        this.behaviour = BottomSheetBehavior.from(layout);

        visibilityLayout.setOnClickListener(this);
        addPlaceLayout.setOnClickListener(this);
        historicLayout.setOnClickListener(this);
        linearKm.setOnClickListener(this);

        // GlobalDataManager must already hold the logged-in user's data, since the user is taken
        // from it here.
        globalData = GlobalDataManager.getInstance(context).getGlobalData();
        user = globalData.getUser();
    }

    public View getView() {
        return layout;
    }

    public BottomSheetBehavior getBehaviour() {
        return behaviour;
    }

    /**
     * When the user has no last position, the NullPointerException is caught and the battery shows
     * "0%" with the image for 0.
     */
    public void setData(boolean visibility) {
        try {
            batteryText.setText(user.getLastPosition().getBattery() + "%");
            batteryImage.setImageResource(ViewUtils.getBatteryImage(user.getLastPosition().getBattery()));
        } catch (NullPointerException ex) {
            batteryText.setText("0%");
            batteryImage.setImageResource(ViewUtils.getBatteryImage(0));
        }
        addressText.setText(user.getAddress());

        // Stores the flag so that the next visibility click toggles from this value.
        this.visibility = visibility;
        if (visibility) {
            visibilityImage.setImageResource(R.drawable.ic_hidden);
            visibilityText.setText(context.getString(R.string.myself_detail_hide_position));
        } else {
            visibilityImage.setImageResource(R.drawable.ic_visible);
            visibilityText.setText(context.getString(R.string.myself_detail_show_position));
        }
    }

    public void updateAddress(String address) {
        addressText.setText(address);
    }

    /**
     * Redraws only when the reading differs from the stored last position, e.g. stored 80 with 75
     * received shows "75%", while 80 received leaves the view as it is; with no last position it
     * shows 0% whatever value is passed.
     */
    public void updateBattery(int battery) {
        if (user.getLastPosition() != null) {
            if (user.getLastPosition().getBattery() != battery) {
                batteryText.setText(battery + "%");
                batteryImage.setImageResource(ViewUtils.getBatteryImage(battery));
            }
        } else {
            batteryText.setText("0%");
            batteryImage.setImageResource(ViewUtils.getBatteryImage(0));
        }
    }

    /**
     * At 10 or above the whole part is shown, e.g. 12.7 gives "12"; above 0 and below 10 the
     * StringUtils.truncateDouble text is shown, shrunk to size 18 when it has 4 or more
     * characters; 0 or less shows "-.-". Text size is changed only in the middle branch.
     */
    public void updateSpeed(double kmReceived) {
        if (kmReceived > 0) {
            if(kmReceived >= 10) {
                kmText.setText("" + (int)kmReceived);
            } else {
                String kmString = StringUtils.truncateDouble(kmReceived);
                // Smaller text for longer values so they fit
                if(kmString.length()>=4) {
                    kmText.setTextSize(18);
                }else {
                    kmText.setTextSize(24);
                }
                kmText.setText(kmString);
            }
        } else {
            kmText.setText("-.-");
        }
    }
    /**
     * Only redraws the row; the stored flag is changed by setData and onClick, not here.
     */
    public void updateVisibility(boolean visibility) {
        if (visibility) {
            visibilityImage.setImageResource(R.drawable.ic_hidden);
            visibilityText.setText(context.getString(R.string.myself_detail_hide_position));
        } else {
            visibilityImage.setImageResource(R.drawable.ic_visible);
            visibilityText.setText(context.getString(R.string.myself_detail_show_position));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_myself_bottom_sheet_hide_position:
                // The flag is flipped before the callback so the listener receives the new state.
                visibility = !visibility;
                callback.onVisibiltyClick(visibility);
                updateVisibility(visibility);
                break;
            case R.id.map_myself_bottom_sheet_add_place:
                callback.onAddPlaceClick();
                break;
            case R.id.map_myself_bottom_sheet_historic:
                callback.onHistoricClick();
                break;
            case R.id.km_layout:
                callback.onClickKm();
                break;
        }
    }

    /**
     * Collects the views and callback; the km row is set through linearLayoutKm, and each setter
     * returns the builder for chaining.
     */
    public static class Builder {

        private Context context;
        private LinearLayout layout;
        private LinearLayout linearKm;
        private TextView kmText;
        private TextView batteryText;
        private ImageView batteryImage;
        private TextView addressText;
        private LinearLayout visibilityLayout;
        private ImageView visibilityImage;
        private TextView visibilityText;
        private LinearLayout addPlaceLayout;
        private LinearLayout historicLayout;
        private BottomSheetController.MySelfBottomSheetListener callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder layout(LinearLayout layout) {
            this.layout = layout;
            return this;
        }

        public Builder linearLayoutKm(LinearLayout linearKm) {
            this.linearKm = linearKm;
            return this;
        }
        public Builder batteryText(TextView batteryText) {
            this.batteryText = batteryText;
            return this;
        }

        public Builder batteryImage(ImageView batteryImage) {
            this.batteryImage = batteryImage;
            return this;
        }

        public Builder addressText(TextView addressText) {
            this.addressText = addressText;
            return this;
        }

        public Builder visibilityLayout(LinearLayout visibilityLayout) {
            this.visibilityLayout = visibilityLayout;
            return this;
        }

        public Builder visibilityImage(ImageView visibilityImage) {
            this.visibilityImage = visibilityImage;
            return this;
        }

        public Builder visibilityText(TextView visibilityText) {
            this.visibilityText = visibilityText;
            return this;
        }

        public Builder addPlaceLayout(LinearLayout addPlaceLayout) {
            this.addPlaceLayout = addPlaceLayout;
            return this;
        }

        public Builder historicLayout(LinearLayout historicLayout) {
            this.historicLayout = historicLayout;
            return this;
        }
        public Builder kmText(TextView kmText) {
            this.kmText = kmText;
            return this;
        }
        public Builder callback(BottomSheetController.MySelfBottomSheetListener callback) {
            this.callback = callback;
            return this;
        }

        public MySelfBottomSheetController build() {
            return new MySelfBottomSheetController(this);
        }
    }

}
