/*
 * Base for the countdown items that TimerAvatarAdapter shows: each holds a finish time, a text
 * view for the remaining time and a listener told when the item is removed. startTime runs a
 * CountDownTimer that ticks each second until finishDate. When it finishes, finishTime marks the
 * item removed, cancels the timer and calls onRemove. Subclasses supply the type, which picks the
 * adapter's layout and triggers the preference reset for SOS_SEND.
 */
package com.app.wayo.components.timerAvatars;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.app.wayo.utils.SharedPreferencesManager;

import java.util.Date;
import java.util.Locale;

@SuppressLint("ParcelCreator")
public abstract class TimerAvatar{

    public enum TIMER_TYPE {
        SOS_SEND,
        SOS_RECEIVE,
        SHARE_URL
    }

    public interface TimerAvatarListener {
        void onRemove();
    }

    protected TimerAvatarListener callback;
    CountDownTimer countdown;
    protected long startDate;
    protected int id;
    protected long finishDate;
    protected Context context;
    protected TextView timerText;
    protected boolean removed = false;

    /**
     * startDate is the creation time in epoch milliseconds; subclass constructors run this without
     * calling it by name.
     */
    public TimerAvatar(){
        startDate = System.currentTimeMillis();
    }

    public abstract TIMER_TYPE getType();

    public abstract void onClick();

    public void startTime(){
        // A finishDate already past gives a 1 ms countdown, so the avatar finishes at once, though
        // after the adapter's bind that called this: finishing within it would change the list
        // while it is laid out.
        long totalMili= Math.max(1, finishDate - new Date().getTime());

        // Each call replaces countdown with a new timer, and stopTimer cancels only the one held
        // at that moment; timerText must be set first, since ticks write to it.
        countdown = new CountDownTimer(totalMili, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: 3,725,000 ms left gives 3725 s, which is 1 hour, so the text shows ">
                // 1h"; 125,000 ms gives 125 s, which is 2 minutes and 5 seconds, shown as 02:05.
                long seconds = millisUntilFinished / 1000;
                long hours = (seconds / 60) / 60;
                if (hours >= 1){
                    timerText.setText("> 1h");
                }else {
                    long minutes = (seconds % 3600) / 60;
                    long second = seconds % 60;
                    timerText.setText(String.format(Locale.getDefault(),"%1$02d:%2$02d", minutes, second));
                }
            }

            public void onFinish() {
                finishTime();
            }
        }.start();
    }

    public void finishTime(){

        // Only SOS_SEND items overwrite the stored active-SOS time, and they use this item's
        // context to do it.
        if (getType() == TIMER_TYPE.SOS_SEND) {
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
            sharedPreferencesManager.writeIntoPreferences("shared_preferences_user_active_sos_time", "");
        }

        // removed is set before onRemove runs, so the listener already sees isRemoved() return
        // true.
        removed = true;
        stopTimer();
        if (callback != null){
            callback.onRemove();
        }
    }

    public void stopTimer(){
        // Any exception from cancel is swallowed, including the NullPointerException when
        // startTime never ran, so this can be called in any state.
        try{
            countdown.cancel();
        }catch (Exception e){}
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(long finishDate) {
        this.finishDate = finishDate;
    }

    public TextView getTimerText() {
        return timerText;
    }

    public void setTimerText(TextView timerText) {
        this.timerText = timerText;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Setting true also stops the countdown; setting false does not restart it.
     */
    public void setRemoved(boolean removed) {
        this.removed = removed;
        if (removed){
            stopTimer();
        }
    }
}
