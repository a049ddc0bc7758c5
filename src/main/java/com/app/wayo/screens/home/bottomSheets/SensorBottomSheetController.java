/*
 * Drives a bottom sheet with telemetry for one user: address, battery level and a list of sensors.
 * setUserData writes the labels, and then updateData shows default sensors at once and starts a
 * GetSensorTask. The task's response replaces the defaults only if the same user object is still
 * stored. setListSensor is the only path into the list: it creates the SensorAdapter on first use
 * and swaps its data afterwards. The Builder supplies the layout, list and listener, and the
 * constructor attaches a layout manager and looks up the sheet behaviour.
 */
package com.app.wayo.screens.home.bottomSheets;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.wayo.R;
import com.app.wayo.asynctasks.tasks.GetSensorTask;
import com.app.wayo.components.layout.TextViewCustomFont;
import com.app.wayo.entities.Sensor;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.home.adapters.SensorAdapter;
import com.app.wayo.screens.home.controllers.BottomSheetController;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.ViewUtils;

import java.util.List;

public class SensorBottomSheetController {
    private Context context;
    private LinearLayout layout;

    private RecyclerView list;
    /**
     * Holds the latest user passed to setUserData, or null after a reset. It is compared by
     * reference to discard stale sensor responses.
     */
    private UserData user;

    /**
     * Holds the last list handed to the adapter, either the defaults or a task result.
     */
    private List<Sensor> data;

    private BottomSheetController.SensorBottomSheetListener callback;
    private BottomSheetBehavior behaviour;
    private SensorAdapter adapter;

    /**
     * Requires a non-null recyclerView and a layout that has a BottomSheetBehavior inside a
     * CoordinatorLayout. Otherwise setLayoutManager or BottomSheetBehavior.from throws.
     */
    public SensorBottomSheetController(Builder builder) {
        this.context = builder.context;
        this.layout = builder.layout;
        this.list = builder.recyclerView;
        this.list.setLayoutManager(new LinearLayoutManager(context));

        this.behaviour = BottomSheetBehavior.from(this.layout);
        this.callback = builder.callback;
    }

    /**
     * Default sensors are shown first so the list is filled while the request runs. The response
     * then replaces them, unless another user was set or the user was cleared meanwhile. Needs
     * this.user to be set.
     */
    private void updateData() {
        setListSensor(StringUtils.getDefaultSensors(context));
        // Captured before the request so the listener can tell whether user changed while the
        // request ran.
        final UserData requested = this.user;
        GetSensorTask task = new GetSensorTask(context, this.user, new GetSensorTask.OnResponseTask() {
            @Override
            public void onResponse(List<Sensor> result) {
                // Compares by reference. After setUserData(A) and then setUserData(B) before A's
                // reply arrives, requested is A but user is B, so A's result is dropped. Passing a
                // different object that is equal to the current one also drops the earlier reply.
                if (requested == user) {
                    setListSensor(result);
                }
            }
        });
        task.execute();
    }

    /**
     * A null user resets the labels to "-.-" and shows default sensors without a request. The
     * stored user is cleared, so a response still on its way is dropped.
     */
    public void setUserData(UserData user) {
        if(user != null) {
            this.user = user;
            // getLastPosition must be non-null here, because the battery is read from it without a
            // check. Example: a battery of 57 shows "57%" and the image that
            // ViewUtils.getBatteryImage picks for 57.
            int batery = user.getLastPosition().getBattery();
            ((TextViewCustomFont) getView().findViewById(R.id.telemetry_address)).setText(user.getAddress());
            ((ImageView) getView().findViewById(R.id.telemetry_battery_level_image)).setImageResource(ViewUtils.getBatteryImage(batery));
            ((TextViewCustomFont) getView().findViewById(R.id.telemetry_battery_level_text)).setText(batery + "%");
            updateData();
        } else {
            this.user = null;
            ((TextViewCustomFont) getView().findViewById(R.id.telemetry_address)).setText("-.-");
            ((TextViewCustomFont) getView().findViewById(R.id.telemetry_battery_level_text)).setText("-.-");
            ((ImageView) getView().findViewById(R.id.telemetry_battery_level_image)).setImageDrawable(null);
            setListSensor(StringUtils.getDefaultSensors(context));
        }
    }

    public BottomSheetBehavior getBehaviour() {
        return behaviour;
    }

    /**
     * Replaces the shown sensors. The first call creates the adapter and turns off change
     * animations, and later calls pass the new list to the existing adapter.
     */
    public void setListSensor(List<Sensor> data) {
        this.data = data;
        if(this.adapter != null) {
            this.adapter.setData(this.data);
        } else {
            this.adapter = new SensorAdapter(context, this.data);
            // Set the change animation to false in order to prevent flickering of the view when updating
            RecyclerView.ItemAnimator animator = this.list.getItemAnimator();
            if (animator instanceof SimpleItemAnimator)
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            this.list.setAdapter(adapter);
        }
    }

    public View getView() {
        return layout;
    }

    /**
     * The setters only store references. build does no checks, so a missing layout or list fails
     * in the constructor.
     */
    public static class Builder {
        private LinearLayout layout;
        private Context context;
        private RecyclerView recyclerView;
        private BottomSheetController.SensorBottomSheetListener callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder layout(LinearLayout layout) {
            this.layout = layout;
            return this;
        }

        public Builder recyclerView(RecyclerView list) {
            this.recyclerView = list;
            return this;
        }

        public Builder callback(BottomSheetController.SensorBottomSheetListener callback) {
            this.callback = callback;
            return this;
        }

        public SensorBottomSheetController build() {
            return new SensorBottomSheetController(this);
        }

    }
}
