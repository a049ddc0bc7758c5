/*
 * Declares the contract between the home screen and its controller. The view side adds nothing to
 * BaseView, while the controller side, bound to that view through BaseController, starts network
 * tasks whose results return through listener callbacks. It also holds the logged-in user, the
 * current group and the selected user, and merges incoming positions and addresses into them.
 * ControllerHome in this package implements it.
 */
package com.app.wayo.screens.home;

import android.content.Context;
import android.location.Location;

import com.app.wayo.BaseController;
import com.app.wayo.BaseView;
import com.app.wayo.asynctasks.ChangeVisibilityTask;
import com.app.wayo.asynctasks.GetGroupInfoTask;
import com.app.wayo.asynctasks.GetUsersPositionsTask;
import com.app.wayo.asynctasks.ReloadGroupsTask;
import com.app.wayo.asynctasks.TaskManager;
import com.app.wayo.entities.Place;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.events.UpdateAddressEvent;
import com.app.wayo.screens.home.controllers.BottomSheetController;

import java.util.Map;

interface ContractHome {

    interface View extends BaseView{}

    interface Controller extends BaseController<View> {
        void updateUserPositions(String token, GetUsersPositionsTask.GetUsersPositionsListener listener);

        void reloadGroups(String token, String newGroupId, ReloadGroupsTask.ReloadGroupsListener listener);

        void changeGroup(String token, String groupId, GetGroupInfoTask.GetGroupInfoListener listener);

        GroupInfoData getCurrentGroup();

        void setCurrentGroup(GroupInfoData groupInfoData);

        UserData getUser();

        UserData getCurrentUserSelected();

        void setCurrentUserSelected(UserData userData);

        void setMyVisibility(boolean visibility, String groupId, ChangeVisibilityTask.ChangeVisibilityListener listener);

        boolean getMyVisibility();

        Place getPlaceById(String id);
        
        /**
         * Builds a fix for the logged-in user from a device location, stores it on that user and
         * returns it.
         */
        LastPosition updateMySelfPosition(Context context, Location location);

        void updateLocations(Map<String, LastPosition> map);

        void updateMySelfAddress(TaskManager taskManager);

        void updateAddressUser(TaskManager taskManager, String userId);

        /**
         * Receives the bottom sheet currently shown, so an implementation can decide whether
         * address lookups are needed now.
         */
        void updateAddressesTask(TaskManager taskManager, BottomSheetController.BottomSheetType currentBottomSheet);

        /**
         * Applies one finished address lookup result to whichever user it names.
         */
        void updateAddress(UpdateAddressEvent item);
    }

}
