/*
 * Drives the group selector dropdown under the home toolbar. It builds a list from the selected
 * group plus the other groups in the shared login data, sorts it by name, and shows it in a
 * RecyclerView whose height depends on the group count. onClickToolbar toggles between showList
 * and hideList, which slide the panel in or out on Lollipop and later, switch its visibility
 * directly on older versions, and turn the toolbar arrow by 180 degrees. Taps on a group, on
 * create-group or on a visibility toggle are forwarded to the GroupsListControllerListener, and a
 * group tap also closes the panel.
 */
package com.app.wayo.screens.home.controllers;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.wayo.R;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.screens.home.adapters.GroupsListAdapter;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.ViewUtils;
import com.app.wayo.utils.comparators.GroupNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupsListController {

    private Context context;
    private LoginRegisterResponse globalData;
    private List<GroupInfoData> groupsData;
    private GroupsListAdapter adapter;
    private GroupsListControllerListener callback;

    // Views
    private RelativeLayout contentLayout;
    private RecyclerView groupsList;
    private LinearLayout newGroupLayout;
    private ImageView toolbarArrow;
    // Animations
    private Animation animIn, animOut;

    /**
     * True while the panel is shown, and hideList acts only when it is true. Each show or hide
     * rotates the arrow relative to its current angle, so the arrow stays in step only while
     * showing and hiding alternate.
     */
    private boolean isExpanded;

    public GroupsListController(Context ctx, View parentView,
                                final GroupsListControllerListener callback) {
        // Initialize variables
        this.context = ctx;
        globalData = GlobalDataManager.getInstance(ctx).getGlobalData();
        // Find views references
        contentLayout = (RelativeLayout) parentView.findViewById(R.id.toolbar_selector_menu);
        groupsList = (RecyclerView) parentView.findViewById(R.id.toolbar_selector_list);
        newGroupLayout = (LinearLayout) parentView.findViewById(R.id.toolbar_selector_create_new_group);
        // This listener captures the constructor parameter, while the adapter's listeners read the
        // callback field at tap time.
        newGroupLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                callback.onCreateGroupClick();
            }
        });

        groupsList.setLayoutManager(new LinearLayoutManager(this.context));
        toolbarArrow = (ImageView) parentView.findViewById(R.id.toolbar_image);
        // Interactions variables
        isExpanded = false;
        // Animations
        initAnimations();
        // Adapter and data
        groupsData = new ArrayList<>();
        // The selected group is added first and then each group from getGroups. The name sort in
        // reloadGroupListAndAdapter decides the final order, so this insertion order does not
        // survive.
        if(globalData.getSelectedGroup() != null) {
            groupsData.add(globalData.getSelectedGroup());
        }
        if(globalData.getGroups() != null) {
            for (GroupInfoData g : globalData.getGroups()) {
                groupsData.add(g);
            }
        }
        reloadGroupListAndAdapter();
        // Assigned after the adapter is built, which works because the adapter's listeners only
        // read this field when a tap happens, after construction has finished.
        this.callback = callback;
    }

    /**
     * Slide-out hides the panel only when it ends, so the panel stays visible during the motion;
     * slide-in makes it visible as soon as it starts.
     */
    private void initAnimations() {
        animOut = AnimationUtils.loadAnimation(context, R.anim.slide_out);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animIn = AnimationUtils.loadAnimation(context, R.anim.slide_in);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Collections.sort reorders groupsData in place, so a list passed to setGroupsData is
     * reordered for the caller too. A new adapter replaces the old one on each call.
     */
    private void reloadGroupListAndAdapter()  {
        // Sort group names
        Collections.sort(groupsData, new GroupNameComparator());
        adapter = new GroupsListAdapter(context, groupsData,
                new GroupsListAdapter.GroupClickListener() {
                    @Override
                    public void onGroupClick(final GroupInfoData item) {
                        hideList();
                        callback.onGroupClick(item.getId());
                    }

                    @Override
                    public void onNewGroupClick() {
                        callback.onCreateGroupClick();
                    }

                    @Override
                    public void changeVisibility(boolean isSelected, String id) {
                        callback.onChangeVisibility(isSelected, id);
                    }
                });
        groupsList.setAdapter(adapter);
        // Resizing group list
        if(groupsData.size() > 2) {
            ViewGroup.LayoutParams listParams = groupsList.getLayoutParams();
            listParams.height = ViewUtils.dpToPx(context, 175);
        } else if(groupsData.size() == 2) {
            ViewGroup.LayoutParams listParams = groupsList.getLayoutParams();
            listParams.height = ViewUtils.dpToPx(context, 150);
        } else if(groupsData.size() == 1) {
            ViewGroup.LayoutParams listParams = groupsList.getLayoutParams();
            listParams.height = ViewUtils.dpToPx(context, 100);
        } else {
            ViewGroup.LayoutParams listParams = groupsList.getLayoutParams();
            listParams.height = ViewUtils.dpToPx(context, 50);
        }

    }

    public void onClickToolbar() {
        if(isExpanded) {
            hideList();
        } else {
            showList();
        }
    }


    /**
     * Does nothing when already collapsed. On versions before Lollipop there is no animation, so
     * the panel is hidden at once.
     */
    public void hideList() {
        if(isExpanded) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                contentLayout.startAnimation(animOut);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
            isExpanded = false;
            toolbarArrow.setRotation(toolbarArrow.getRotation() + 180);
        }
    }

    /**
     * On Lollipop and later the panel is first set INVISIBLE, and the slide-in listener makes it
     * VISIBLE when the animation starts.
     */
    public void showList() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Setting view to invisible just for animation
            contentLayout.setVisibility(View.INVISIBLE);
            // Start showing the animation
            contentLayout.startAnimation(animIn);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }

        isExpanded = true;
        toolbarArrow.setRotation(toolbarArrow.getRotation() + 180);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Changes only the flag; the panel's visibility and the arrow's angle are left as they are, so
     * callers must keep them consistent.
     */
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public List<GroupInfoData> getGroupsData() {
        return groupsData;
    }

    /**
     * The given list becomes the controller's own list and is sorted in place before the new
     * adapter is set.
     */
    public void setGroupsData(List<GroupInfoData> groupsData) {
        this.groupsData = groupsData;
        // Reload group list and adapter
        reloadGroupListAndAdapter();
    }

    /**
     * Rebuilds the list from the globalData reference taken at construction, in the same order as
     * the constructor, then re-sorts it and resizes the view.
     */
    public void reloadGroupInfoData(){
        groupsData = new ArrayList<>();
        if(globalData.getSelectedGroup() != null) {
            groupsData.add(globalData.getSelectedGroup());
        }
        if(globalData.getGroups() != null) {
            for (GroupInfoData g : globalData.getGroups()) {
                groupsData.add(g);
            }
        }
        // Reload group list and adapter
        reloadGroupListAndAdapter();
    }

    /**
     * Delegates to the current adapter, which is the one created by the latest reload.
     */
    public void updateMyVisibility(String groupId, boolean newValue) {
        adapter.setMyVisibility(groupId, newValue);
    }

    /**
     * Implemented by the host. onGroupClick receives only the group id, and hideList has already
     * been called by the time it runs.
     */
    public interface GroupsListControllerListener {
        public void onGroupClick(String groupId);
        public void onCreateGroupClick();
        public void onChangeVisibility(boolean isSelected, String groupId);
    }

}
