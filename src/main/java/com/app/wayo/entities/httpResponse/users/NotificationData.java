package com.app.wayo.entities.httpResponse.users;

import com.google.gson.annotations.SerializedName;

/**
 * One notification of the user. The meaning of Param1 to Param5 depends on Type (0: group
 * invitation, Param1 the group; 6: join request, Param1 the user and Param4 the group).
 */
public class NotificationData {

    @SerializedName("NotificationId")
    private String notificationId;
    @SerializedName("Type")
    private int type;
    @SerializedName("Param1")
    private String param1;
    @SerializedName("Param2")
    private String param2;
    @SerializedName("Param3")
    private String param3;
    @SerializedName("Param4")
    private String param4;
    @SerializedName("Param5")
    private String param5;
    @SerializedName("Message")
    private String message;
    @SerializedName("Date")
    private String date;

    public NotificationData() {
    }

    public String getNotificationId() {
        return notificationId;
    }

    public int getType() {
        return type;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getParam3() {
        return param3;
    }

    public String getParam4() {
        return param4;
    }

    public String getParam5() {
        return param5;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
