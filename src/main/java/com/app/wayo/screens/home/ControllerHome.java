/*
 * Keeps the home screen's state (logged-in user, current group and selected user), seeded from the
 * global data at construction, and updates it as positions and addresses arrive. Server calls are
 * AsyncTasks started with execute(), and their listeners receive the results. updateLocations
 * merges a map of fresh positions into the group's users, recomputes each user's distance to the
 * logged-in user and reorders the list. Address lookups are batched into an AddressesTaskRunnable
 * handed to the TaskManager, and olderUsersList holds a snapshot of each user so that a lookup is
 * queued only when something changed. When nothing is queued, the TaskManager is told to start its
 * next call instead.
 */
package com.app.wayo.screens.home;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.app.wayo.asynctasks.ChangeVisibilityTask;
import com.app.wayo.asynctasks.GetGroupInfoTask;
import com.app.wayo.asynctasks.GetUsersPositionsTask;
import com.app.wayo.asynctasks.ReloadGroupsTask;
import com.app.wayo.asynctasks.TaskManager;
import com.app.wayo.asynctasks.tasks.AddressesTaskRunnable;
import com.app.wayo.asynctasks.tasks.ApiCallRunnable;
import com.app.wayo.entities.Place;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.events.UpdateAddressEvent;
import com.app.wayo.screens.home.controllers.BottomSheetController;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.LocationUtils;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.SystemUtils;
import com.app.wayo.utils.comparators.DistanceComparator;
import com.app.wayo.utils.comparators.MySelfComparator;
import com.bugfender.sdk.Bugfender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ControllerHome implements ContractHome.Controller {

    private final String TAG = "ControllerHome";
    /**
     * Session data read at construction for the user and starting group; its token is also used
     * for visibility requests.
     */
    private LoginRegisterResponse globalData;
    private Context context;
    private ContractHome.View view;
    private UserData user;
    /**
     * Group whose users and places these methods read and reorder; setCurrentGroup replaces it
     * after a group change.
     */
    private GroupInfoData currentGroup;

    /**
     * Clone of each user keyed by id, taken when the user is first seen or when a lookup is
     * queued, and compared against the live user to decide whether they moved.
     */
    private HashMap<String, UserData> olderUsersList;
    private UserData currentUserSelected;

    public ControllerHome(Context context) {
        this.context = context;
        globalData = GlobalDataManager.getInstance(context).getGlobalData();
        user = globalData.getUser();
        currentGroup = globalData.getSelectedGroup();
        olderUsersList = new HashMap<>();
        currentUserSelected = null;
    }

    @Override
    public void attachView(ContractHome.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void updateUserPositions(String token, GetUsersPositionsTask.GetUsersPositionsListener listener) {
        // Sends the logged-in user's id and the current group with the request; positions come
        // back through the listener, not as a return value.
        new GetUsersPositionsTask(user.getId(), token, currentGroup, listener).execute();
    }

    @Override
    public void reloadGroups(String token, String newGroupId, ReloadGroupsTask.ReloadGroupsListener listener) {
        new ReloadGroupsTask(token, newGroupId, listener).execute();
    }

    @Override
    public void changeGroup(String token, String groupId, GetGroupInfoTask.GetGroupInfoListener listener) {
        new GetGroupInfoTask(token, groupId, listener).execute();
    }

    @Override
    public void setCurrentGroup(GroupInfoData currentGroup) {
        this.currentGroup = currentGroup;
    }

    @Override
    public UserData getUser() {
        return user;
    }

    @Override
    public UserData getCurrentUserSelected() {
        return currentUserSelected;
    }

    @Override
    public void setCurrentUserSelected(UserData currentUserSelected) {
        this.currentUserSelected = currentUserSelected;
    }

    @Override
    public LastPosition updateMySelfPosition(Context context, Location location) {
        // Fills a new fix from the location, the battery level and the current time, then stores
        // it on the logged-in user, where updateMySelfAddress and the distance step of
        // updateLocations read it.
        LastPosition lastPosition = new LastPosition();

        // Date
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // Forces UTC so the literal 'Z' in the pattern matches the zone of the written time;
        // without it, local time would be labelled as UTC.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        lastPosition.setDate(formatter.format(new Date().getTime()));

        // location
        lastPosition.setLatitude(location.getLatitude());
        lastPosition.setLongitude(location.getLongitude());

        // Battery
        lastPosition.setBattery(SystemUtils.getBatteryLevel(context));

        // Speed
        lastPosition.setSpeed(location.getSpeed());

        // Altitude
        lastPosition.setAltitude(location.getAltitude());

        // Accuracy
        lastPosition.setAccuracy(location.getAccuracy());

        // Update my last position
        user.setLastPosition(lastPosition);

        return lastPosition;
    }

    @Override
    public void updateMySelfAddress(TaskManager taskManager) {
        // Needs updateMySelfPosition to have run at least once, because the event is built from
        // the user's stored last position.
        ArrayList<UpdateAddressEvent> updateMySelfAddress = new ArrayList<>();
        UpdateAddressEvent updateAddressObject = new UpdateAddressEvent(user.getId(),
                user.getLastPosition().getLatitude(), user.getLastPosition().getLongitude());
        updateMySelfAddress.add(updateAddressObject);

        ArrayList<ApiCallRunnable> apicallRunnables = new ArrayList<>();
        ApiCallRunnable addressesTaskRunnable = new AddressesTaskRunnable(taskManager, updateMySelfAddress, true);
        apicallRunnables.add(addressesTaskRunnable);

        // This batch goes through addMyLocationTask, a separate entry point from the addTask used
        // for other users' lookups.
        taskManager.addMyLocationTask(apicallRunnables);
    }

    @Override
    public void updateLocations(Map<String, LastPosition> map) {
        // Any NullPointerException outside the inner handlers, such as a missing group or user
        // list, ends the whole pass here, logs a warning and skips the sorting.
        try {
            for (UserData u : currentGroup.getUsers()) {
                LastPosition lastPosition = map.get(u.getId());
                if (u != null) {
                    try {
                        // An unchanged date means the server has no new fix for this user. A user
                        // missing from the map throws here and is skipped for this round; one with
                        // no stored position takes the new fix.
                        if (lastPosition.getDate().equals(u.getLastPosition() == null ? null : u.getLastPosition().getDate())) {
                            // Counts consecutive polls without a new fix; on the 21st such poll
                            // the count exceeds 20 and the loading animation is stopped even
                            // though no fix arrived.
                            u.setNumberOfBadPositions(u.getNumberOfBadPositions() + 1);
                            Bugfender.d("BUGFENDER", TAG + ": " + u.getName() + " NO! (" + u.getNumberOfBadPositions() + ") - " + u.getPlatform());
                            Log.d(TAG, u.getName() + " NO! (" + u.getNumberOfBadPositions() + ") - " + u.getPlatform());
                            if (u.getNumberOfBadPositions() > 20) {
                                u.setLoadingAnimation(false);
                            }
                        } else {
                            // A new fix resets the count and shows the check animation. Its fields
                            // are then copied into the user's own position object instead of
                            // replacing the reference.
                            u.setNumberOfBadPositions(0);
                            u.setCheckAnimation(true);
                            u.setLoadingAnimation(false);
                            Bugfender.d("BUGFENDER", TAG + ": " + u.getName() + " YES! - " + u.getPlatform());
                            Log.d(TAG, u.getName() + " YES! - " + u.getPlatform());
                            if (u.getLastPosition() == null) {
                                u.setLastPosition(new LastPosition());
                            }
                            u.getLastPosition().setDate(lastPosition.getDate());
                            u.getLastPosition().setLatitude(lastPosition.getLatitude());
                            u.getLastPosition().setLongitude(lastPosition.getLongitude());
                            u.getLastPosition().setBattery(lastPosition.getBattery());
                            u.getLastPosition().setSpeed(lastPosition.getSpeed());
                            u.getLastPosition().setAltitude(lastPosition.getAltitude());
                            u.getLastPosition().setAccuracy(lastPosition.getAccuracy());
                        }
                    } catch (NullPointerException e) {
                    }
                }

                try {
                    // Hidden users get Integer.MAX_VALUE - 1 and users whose distance can't be
                    // computed, for example because they have no position, get Integer.MAX_VALUE,
                    // one higher. The logged-in user, when visible, keeps the distance they
                    // already had.
                    if (!u.isVisible()) {
                        u.setDistance(Integer.MAX_VALUE - 1);
                    } else if (!u.getId().equals(user.getId())) {
                        u.setDistance(LocationUtils.getDistanceBetweenTwoLocations(
                                this.user.getLastPosition().getLatitude(), this.user.getLastPosition().getLongitude(),
                                u.getLastPosition().getLatitude(), u.getLastPosition().getLongitude()));
                    }
                } catch (Exception e) {
                    u.setDistance(Integer.MAX_VALUE);
                }
            }

            // MySelfComparator is keyed on the logged-in user's id. The distance sort then covers
            // everything from index 1 on, leaving index 0 in place. subList is a view, so sorting
            // it reorders the group's own list.
            Collections.sort(currentGroup.getUsers(), new MySelfComparator(globalData.getUser().getId()));
            Collections.sort(currentGroup.getUsers().subList(1, currentGroup.getUsers().size()), new DistanceComparator());

            Bugfender.d("BUGFENDER", TAG + ": --------------------------------------------");
            Log.d(TAG, "--------------------------------------------");

        } catch (NullPointerException e) {
            Bugfender.w("BUGFENDER", TAG + ": NullPointerException updateUserPositions (update locations): " + e.toString());
            Log.w(TAG, "NullPointerException updateUserPositions (update locations): " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void updateAddress(UpdateAddressEvent item) {
        // Results for the logged-in user go to that user object. Any other result is matched by id
        // against every user in the current group, and a missing group just drops it.
        if (item.getUserId().equals(user.getId())) {
            user.setAddress(item.getAddress());
        } else {
            try {
                for (UserData userData : currentGroup.getUsers()) {
                    if (item.getUserId().equals(userData.getId())) {
                        userData.setAddress(item.getAddress());
                    }
                }
            } catch (NullPointerException e) {

            }
        }
    }

    @Override
    public void updateAddressUser(TaskManager taskManager, String userId) {
        // Queues a lookup for one user only if a snapshot already exists and
        // LocationUtils.userHasMoved reports movement since it. The first call for a user only
        // stores the snapshot, so the second call after a move is the first to send a lookup.
        UserData userToUpdate = null;
        ArrayList<UpdateAddressEvent> listUpdateAddress = new ArrayList<>();

        if (currentGroup != null) {
            for (UserData u : currentGroup.getUsers()) {
                if (u.getId().equals(userId)) {
                    userToUpdate = u;
                    break;
                }
            }
            if (userToUpdate != null) {
                UserData oldUser = olderUsersList.get(userToUpdate.getId());
                if (oldUser == null) {
                    olderUsersList.put(userToUpdate.getId(), userToUpdate.clone());
                } else {
                    try {
                        // An exception from the move check or from reading the position skips this
                        // user and leaves the old snapshot in place.
                        if (LocationUtils.userHasMoved(oldUser, userToUpdate)) {

                            olderUsersList.put(userToUpdate.getId(), userToUpdate.clone());

                            UpdateAddressEvent updateAddressObject = new UpdateAddressEvent(userToUpdate.getId(),
                                    userToUpdate.getLastPosition().getLatitude(), userToUpdate.getLastPosition().getLongitude());
                            listUpdateAddress.add(updateAddressObject);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Each path ends in exactly one TaskManager call: addTask with the batch, or startNextCall
        // when nothing was queued, including when the group is null or the user isn't found.
        if (listUpdateAddress.size() > 0) {
            ArrayList<ApiCallRunnable> apicallRunnables = new ArrayList<>();
            ApiCallRunnable addressesTaskRunnable = new AddressesTaskRunnable(taskManager, listUpdateAddress, false);
            apicallRunnables.add(addressesTaskRunnable);

            taskManager.addTask(apicallRunnables);
        } else {
            Log.d("TASK MANAGER", "listUpdateAddress.size = 0 -> startNextCall");
            taskManager.startNextCall();
        }
    }

    @Override
    public void updateAddressesTask(TaskManager taskManager, BottomSheetController.BottomSheetType currentBottomSheet) {
        // Lookups are gathered only while the users-list sheet is shown; with any other sheet or
        // none, the method only calls startNextCall.
        if (currentBottomSheet != null && currentBottomSheet == BottomSheetController.BottomSheetType.USERS_LIST) {
            ArrayList<UpdateAddressEvent> listUpdateAddress = new ArrayList<>();
            if (currentGroup != null) {
                for (UserData u : currentGroup.getUsers()) {
                    if (!u.getId().equals(user.getId())) {
                        UserData oldUser = olderUsersList.get(u.getId());
                        if (oldUser == null) {
                            // Unlike updateAddressUser, a user seen for the first time gets a
                            // lookup at once. If that user has no position, building the event
                            // throws, and only the snapshot is kept.
                            olderUsersList.put(u.getId(), u.clone());

                            try {
                                UpdateAddressEvent updateAddressObject = new UpdateAddressEvent(u.getId(),
                                        u.getLastPosition().getLatitude(), u.getLastPosition().getLongitude());
                                listUpdateAddress.add(updateAddressObject);
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            try {
                                // Users whose address is still empty or null are queued again on
                                // every pass, even if they haven't moved, and their snapshot is
                                // refreshed each time.
                                if (LocationUtils.userHasMoved(oldUser, u) || StringUtils.isEmptyOrNull(u.getAddress())) {

                                    olderUsersList.put(u.getId(), u.clone());

                                    UpdateAddressEvent updateAddressObject = new UpdateAddressEvent(u.getId(),
                                            u.getLastPosition().getLatitude(), u.getLastPosition().getLongitude());
                                    listUpdateAddress.add(updateAddressObject);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

            if (listUpdateAddress.size() > 0) {
                ArrayList<ApiCallRunnable> apicallRunnables = new ArrayList<>();
                ApiCallRunnable addressesTaskRunnable = new AddressesTaskRunnable(taskManager, listUpdateAddress, false);
                apicallRunnables.add(addressesTaskRunnable);

                taskManager.addTask(apicallRunnables);
            } else {
                Log.d("TASK MANAGER", "listUpdateAddress.size = 0 -> startNextCall");
                taskManager.startNextCall();
            }

        } else {
            taskManager.startNextCall();
        }
    }

    @Override
    public void setMyVisibility(boolean visibility, String groupId, ChangeVisibilityTask.ChangeVisibilityListener listener) {
        // The request carries the global token. When the group is the current one, the logged-in
        // user's entry in it is updated immediately, without waiting for the listener. For other
        // groups, only the request is sent.
        new ChangeVisibilityTask(globalData.getToken(), groupId, visibility, listener).execute();
        if (groupId.equals(currentGroup.getId())) {
            for (UserData u : currentGroup.getUsers()) {
                if (u.getId().equals(user.getId())) {
                    u.setVisible(visibility);
                }
            }
        }
    }

    @Override
    public boolean getMyVisibility() {
        // Returns false when the logged-in user is not in the current group's list.
        for (UserData u : currentGroup.getUsers()) {
            if (u.getId().equals(user.getId())) {
                return u.isVisible();
            }
        }
        return false;
    }

    @Override
    public GroupInfoData getCurrentGroup() {
        return currentGroup;
    }

    @Override
    public Place getPlaceById(String id) {
        // Linear search by id; returns null when no place matches.
        for (Place p : currentGroup.getPlaces()) {
            if (p.getId().equals(id)) {
                return p;
            }
        }
        return null;
    }
}
