/*
 * Drives the bottom sheet that lists users in a RecyclerView. The first setData creates the
 * adapter, and the other update methods do nothing until it exists. updateMyRow and onMapClick
 * call the adapter directly, so they also need setData first. The current user's id is read once
 * at construction and used to find that user's entry when their position or avatar changes.
 */
package com.app.wayo.screens.home.bottomSheets;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.LinearLayout;

import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.events.UpdateAddressEvent;
import com.app.wayo.screens.home.adapters.UsersListAdapter;
import com.app.wayo.screens.home.controllers.BottomSheetController;
import com.app.wayo.utils.GlobalDataManager;

import java.util.ArrayList;
import java.util.List;

public class UsersListBottomSheetController {

    private LinearLayout layout;

    private RecyclerView list;
    UsersListAdapter adapter;
    /**
     * The list the adapter was last given. The updates for the current user search and change
     * entries in this list.
     */
    List<UserData> data;
    private String myId;

    private Context context;
    BottomSheetBehavior behaviour;

    BottomSheetController.UserListBottomSheetListener callback;

    public View getView() {
        return layout;
    }

    public BottomSheetBehavior getBehaviour() {
        return behaviour;
    }

    public UsersListBottomSheetController(Builder builder) {
        this.context = builder.context;
        this.layout = builder.layout;
        this.list = builder.recyclerView;
        list.setLayoutManager(new LinearLayoutManager(context));
        behaviour = BottomSheetBehavior.from(layout);
        // Needs the global data to hold a logged-in user when the controller is built.
        myId = GlobalDataManager.getInstance(context).getGlobalData().getUser().getId();
        this.callback = builder.callback;
    }

    /**
     * On the first call this creates the adapter. Later calls hand the list to the adapter and do
     * not themselves trigger a redraw, unlike updateData.
     */
    public void setData(ArrayList<UserData> dataList) {
        this.data = dataList;
        if (adapter != null) {
            adapter.setData(data);
        } else {
            adapter = new UsersListAdapter(context, data, callback);
            RecyclerView.ItemAnimator animator = list.getItemAnimator();
            // Turning off change animations makes notifyItemChanged rebind a row in place without
            // the cross-fade between the old and new row.
            if(animator instanceof SimpleItemAnimator)
                ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
            list.setAdapter(adapter);
        }
    }

    public void updateMyRow() {
        // Throws if called before setData, because the adapter is still null.
        adapter.notifyItemChanged(0);
    }

    /**
     * Searches the list last passed to setData or updateData. Row 0 is refreshed on the assumption
     * that the current user is first.
     */
    public void updateMyPosition(LastPosition myNewPosition) {
        if (adapter != null) {
            for (UserData userData : data) {
                if (userData.getId().equals(myId)) {
                    userData.setLastPosition(myNewPosition);
                    adapter.notifyItemChanged(0);
                }
            }

        }
    }

    /**
     * Same search as updateMyPosition, but it sets the avatar URL. It does nothing before setData.
     */
    public void updateMyAvatar(String newAvatarUrl) {
        if (adapter != null) {
            for (UserData userData : data) {
                if (userData.getId().equals(myId)) {
                    userData.setAvatarUrl(newAvatarUrl);
                    adapter.notifyItemChanged(0);
                }
            }
        }
    }

    /**
     * Does nothing before setData. The new list is stored in data, so later updateMyPosition and
     * updateMyAvatar calls search the list on screen.
     */
    public void updateData(ArrayList<UserData> dataList) {
        if (adapter != null) {
            this.data = dataList;
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter is given the user id and the address, and the row to update is found inside the
     * adapter.
     */
    public void updateAddress(UpdateAddressEvent data) {
        if (adapter != null) {
            adapter.setAddress(data.getUserId(), data.getAddress());
        }
    }

    public void notifyList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void scrollTopList() {
        list.scrollToPosition(0);
    }

    /**
     * Passes -1 as the selected position. This runs without a null check, so it needs setData
     * first.
     */
    public void onMapClick() {
        adapter.setSelectedPosition(-1);
    }

    public static class Builder {

        private LinearLayout layout;

        private RecyclerView recyclerView;

        private Context context;

        private BottomSheetController.UserListBottomSheetListener callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder layout(LinearLayout layout) {
            this.layout = layout;
            return this;
        }

        public Builder recyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public Builder callback(BottomSheetController.UserListBottomSheetListener callback) {
            this.callback = callback;
            return this;
        }

        public UsersListBottomSheetController build() {
            return new UsersListBottomSheetController(this);
        }
    }
}
