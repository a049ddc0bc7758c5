/*
 * Lists the current user's groups, showing the name, member count, public or private icon and a
 * toggle for whether the user is visible in that group. The constructor builds myVisibility,
 * mapping each group ID to the visible flag of the group member whose ID matches the user from
 * GlobalDataManager. Binding draws the toggle icon from that map. A click flips the entry, redraws
 * the icon and reports the new value through GroupClickListener.changeVisibility. setMyVisibility
 * lets the owner overwrite an entry and redraw every row.
 */
package com.app.wayo.screens.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.utils.GlobalDataManager;

import java.util.HashMap;
import java.util.List;

public class GroupsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GroupInfoData> data;
    private GroupClickListener callback;
    /**
     * Maps group ID to the current user's visibility in that group. Binding unboxes the entry
     * directly, so each group bound must have an entry.
     */
    private HashMap<String, Boolean> myVisibility;

    @Override
    public int getItemViewType(int position) {
        // NORMAL rows inflate row_group_home and FOOTER rows inflate row_add_group_home.
        return isPositionFooter(position) ? VIEW_TYPES.FOOTER : VIEW_TYPES.NORMAL;
    }

    public GroupsListAdapter(final Context context, List<GroupInfoData> data, GroupClickListener callback) {

        this.context = context;
        this.data = data;
        this.callback = callback;
        this.myVisibility = new HashMap<>();

        // The current user's ID, matched against each group's member IDs.
        String myId = GlobalDataManager.getInstance(context).getGlobalData().getUser().getId();

        if (data != null) {
            for(GroupInfoData group : data){
                // The group's user list may be missing; default to visible
                try {
                    // A group whose user list does not contain my ID stays visible.
                    myVisibility.put(group.getId(), true);
                    // Look for my ID to get my visibility on that group
                    for (UserData u : group.getUsers()) {
                        // Example: if this group's member list holds my ID with isVisible false,
                        // the entry for the group becomes false and the loop stops.
                        if (u.getId().equals(myId)) {
                            myVisibility.put(group.getId(), u.isVisible());
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A null group throws on getId inside the try, and this check keeps it from
                    // adding any entry.
                    if (group != null) {
                        myVisibility.put(group.getId(), true);
                    }
                }

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView;
        switch (viewType) {
            case VIEW_TYPES.NORMAL:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_home, parent, false);
                break;
            case VIEW_TYPES.FOOTER:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_group_home, parent, false);
                break;
            // Unknown view types fall back to the normal group row.
            default:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_home, parent, false);
        }
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (isPositionFooter(position)) {

            ((ViewHolder) holder).onNewGroupClick(callback);
        } else {

            final GroupInfoData item = data.get(position);
            if (item != null) {

                ((ViewHolder) holder).onGroupClick(callback, item);

                ((ViewHolder) holder).name.setText(item.getName());
                ((ViewHolder) holder).numberMembers.setText(item.getMembers() + " " + context.getResources().getQuantityString(R.plurals.toolbar_row_members, item.getMembers(), item.getMembers()));

                if (item.isPublicGroup()) {
                    ((ViewHolder) holder).image.setImageResource(R.drawable.ic_public_group);
                } else {
                    ((ViewHolder) holder).image.setImageResource(R.drawable.ic_group);
                }

                // Set image and click listener for visibility button
                if (myVisibility.get(item.getId())) {
                    ((ViewHolder) holder).visibility.setImageResource(R.drawable.ic_visible);
                } else {
                    ((ViewHolder) holder).visibility.setImageResource(R.drawable.ic_hidden);
                }

                ((ViewHolder) holder).visibility.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Change value
                        boolean imVisible = myVisibility.get(item.getId()) ? false : true;
                        // The map is updated before the icon and the callback, so a later rebind
                        // of this row shows the new state. The adapter does not revert it if the
                        // change later fails.
                        myVisibility.put(item.getId(), imVisible);

                        // Set icon
                        if (myVisibility.get(item.getId())) {
                            ((ViewHolder) holder).visibility.setImageResource(R.drawable.ic_visible);
                        } else {
                            ((ViewHolder) holder).visibility.setImageResource(R.drawable.ic_hidden);
                        }
                        ((ViewHolder) holder).changeVisibilityClick(callback, imVisible, item.getId());
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    private boolean isPositionFooter(int position) {
        return false;
    }

    /**
     * Redraws every row, not only the row for groupId.
     */
    public void setMyVisibility(String groupId, boolean visible) {
        myVisibility.put(groupId, visible);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        public RelativeLayout layout;
        public ImageView image;
        public TextView name;
        public TextView numberMembers;
        public ImageView visibility;

        public ViewHolder(View v) {
            super(v);
            view = v;
            name = (TextView) v.findViewById(R.id.group_selector_name);
            numberMembers = (TextView) v.findViewById(R.id.group_selector_number_members);
            image = (ImageView) v.findViewById(R.id.group_selector_image);
            visibility = (ImageView) v.findViewById(R.id.group_selector_visibility_button);
            layout = (RelativeLayout) v.findViewById(R.id.group_selector_layout);
        }

        public void onGroupClick(final GroupClickListener callback, final GroupInfoData item) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onGroupClick(item);

                }
            });

        }

        public void onNewGroupClick(final GroupClickListener callback) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onNewGroupClick();
                }

            });

        }

        public void changeVisibilityClick(final GroupClickListener callback, boolean visible, String groupId) {

            callback.changeVisibility(visible, groupId);
        }

    }

    public interface GroupClickListener {

        void onGroupClick(GroupInfoData group);

        void onNewGroupClick();

        void changeVisibility(boolean visible, String groupId);
    }

    private class VIEW_TYPES {
        public static final int NORMAL = 1;
        public static final int FOOTER = 2;
    }

}
