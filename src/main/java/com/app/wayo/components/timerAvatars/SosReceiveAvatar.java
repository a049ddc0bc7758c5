/*
 * Timer avatar for a received SOS, carrying the sender's user id, group id and avatar image URL.
 * The adapter loads urlAvatar into the row image and falls back to a default drawable when it is
 * empty or null.
 */
package com.app.wayo.components.timerAvatars;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("ParcelCreator")
public class SosReceiveAvatar extends TimerAvatar {

    String groupId;
    String userId;
    String urlAvatar;

    private Runnable actionRunnable;

    /**
     * Leaves context, finishDate and the ids unset; with finishDate still 0, a started timer
     * finishes after 1 ms.
     */
    public SosReceiveAvatar() {
    }

    public SosReceiveAvatar(Context context, long finishDate, String userId, String urlAvatar, String groupId, TimerAvatarListener listener) {
        this.context = context;
        this.finishDate = finishDate;
        this.userId = userId;
        this.urlAvatar = urlAvatar;
        this.groupId = groupId;
        this.callback = listener;
    }

    @Override
    public TIMER_TYPE getType() {
        return TIMER_TYPE.SOS_RECEIVE;
    }

    public void setActionRunnable(Runnable actionRunnable) {
        this.actionRunnable = actionRunnable;
    }

    /**
     * Runs nothing until setActionRunnable has been called.
     */
    @Override
    public void onClick() {
        if (actionRunnable != null) {
            actionRunnable.run();
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUrlAvatar() {
        return urlAvatar;
    }

    public void setUrlAvatar(String urlAvatar) {
        this.urlAvatar = urlAvatar;
    }
}
