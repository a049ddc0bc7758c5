/*
 * Timer avatar for an SOS the user sent; when its countdown ends, TimerAvatar.finishTime also
 * overwrites the stored active-SOS time preference, using the context given here.
 */
package com.app.wayo.components.timerAvatars;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("ParcelCreator")
public class SosSendAvatar extends TimerAvatar{

    private Runnable actionRunnable;

    /**
     * Leaves context and finishDate unset; set both through the setters before the timer is
     * started.
     */
    public  SosSendAvatar(){}

    public SosSendAvatar(Context context, long finishDate, TimerAvatarListener listener){
        this.context = context;
        this.finishDate = finishDate;
        this.callback = listener;
    }

    @Override
    public TIMER_TYPE getType() {
        return TIMER_TYPE.SOS_SEND;
    }

    public void setActionRunnable(Runnable actionRunnable) {
        this.actionRunnable = actionRunnable;
    }

    @Override
    public void onClick() {
        if (actionRunnable != null) {
            actionRunnable.run();
        }
    }
}
