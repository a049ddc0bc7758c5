/*
 * Shows the members of a group in a list, one row each with avatar, a name that falls back to the
 * phone number when empty, and an owner mark. The adapter owns its member list: removeUser shrinks
 * it and redraws, and getUsersIds reads the same list, so after a removal it returns only the
 * members left. A tap starts DetailUserActivity through startActivityForResult on the hosting
 * Activity, so that Activity's onActivityResult gets the answer.
 */
package com.app.wayo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.components.images.CircleCachedImageView;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.group_management.GroupGestionActivity;
import com.app.wayo.screens.user_detail.DetailUserActivity;
import com.app.wayo.utils.StringUtils;

import java.util.ArrayList;

/**
 * Lists the members of a group. A tap opens the member's card, where the group's owner can kick
 * out anyone but himself; the card answers under GroupGestionActivity.KICK_OUT_USER_REQUEST.
 */
public class GestionGroupContactListAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<UserData> data;
    private String groupId;
    private boolean isMine;
    private String myUserId;

    public GestionGroupContactListAdapter(Activity context, ArrayList<UserData> data, String groupId, boolean isMine, String myUserId) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 and getUsersIds returns an empty
        // list instead of throwing.
        this.data = data != null ? data : new ArrayList<UserData>();
        this.groupId = groupId;
        this.isMine = isMine;
        this.myUserId = myUserId;
    }

    /**
     * Ids of the members still listed, in list order.
     */
    public ArrayList<String> getUsersIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (UserData user : data) {
            ids.add(user.getId());
        }
        return ids;
    }

    /**
     * Removes only the first row whose id equals userId and then redraws; rows with a null id are
     * skipped. Example: ids [a, b, a] with removeUser("a") leave [b, a]. An id not in the list
     * changes nothing but still redraws.
     */
    public void removeUser(String userId) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() != null && data.get(i).getId().equals(userId)) {
                data.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public UserData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so after removeUser every later row's id drops by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Rows are recycled, so every field below is set again on each bind and nothing carries
        // over from the member shown before.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.row_group_gestion_user, parent, false);
        }
        final UserData user = data.get(position);
        // A member with a null id never counts as the current user.
        final boolean itsMe = user.getId() != null && user.getId().equals(myUserId);

        TextView name = (TextView) v.findViewById(R.id.row_group_gestion_user_name);
        name.setText(StringUtils.isEmptyOrNull(user.getName()) ? user.getPhone() : user.getName());
        ((CircleCachedImageView) v.findViewById(R.id.row_group_gestion_user_image)).loadImageUrl(user.getAvatarUrl());
        // Only the owner's own row can be told to be the owner's.
        v.findViewById(R.id.row_group_gestion_user_owner).setVisibility(isMine && itsMe ? View.VISIBLE : View.GONE);

        // A new listener on each bind replaces the recycled row's old one, so a tap always carries
        // this member and this itsMe.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailUserActivity.class);
                intent.putExtra(DetailUserActivity.PARAM_USER, user);
                intent.putExtra(DetailUserActivity.PARAM_GROUP_ID, groupId);
                intent.putExtra(DetailUserActivity.PARAM_IS_MINE, isMine);
                intent.putExtra(DetailUserActivity.PARAM_ITS_ME, itsMe);
                // The request is started from the Activity, not from a view context, so the result
                // reaches that Activity with this request code.
                context.startActivityForResult(intent, GroupGestionActivity.KICK_OUT_USER_REQUEST);
            }
        });
        return v;
    }
}
