/*
 * Callback that receives a clicked notification together with its position in the list.
 */
package com.app.wayo.listeners;

import com.app.wayo.entities.httpResponse.users.NotificationData;

public interface OnNotificationClickListener {
    void onNotificationClick(NotificationData item, int position);
}
