package com.app.wayo.entities.httpResponse;

import com.app.wayo.entities.httpResponse.users.NotificationData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of notifications; an empty list means there are no more pages.
 */
public class NotificationsResponse {

    @SerializedName("Notifications")
    private List<NotificationData> notifications;

    public NotificationsResponse() {
    }

    public List<NotificationData> getNotifications() {
        return notifications;
    }
}
