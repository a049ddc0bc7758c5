/*
 * Callback that receives the group data of the item the user clicked.
 */
package com.app.wayo.listeners;

import com.app.wayo.entities.httpResponse.groups.GroupInfoData;

public interface OnGroupClickListener {
    void onItemClick(GroupInfoData item);
}
