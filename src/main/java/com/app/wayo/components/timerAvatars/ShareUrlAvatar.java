/*
 * Timer avatar of type SHARE_URL whose countdown, inherited from TimerAvatar, runs to finishDate,
 * and whose tap runs an action the caller supplies.
 */
package com.app.wayo.components.timerAvatars;

import android.annotation.SuppressLint;
import android.content.Context;

    @SuppressLint("ParcelCreator")
    public class ShareUrlAvatar extends TimerAvatar {

        private Runnable actionRunnable;

        public ShareUrlAvatar(Context context, long finishDate, TimerAvatarListener listener) {
            this.finishDate = finishDate;
            this.context = context;
            this.callback = listener;
        }

        public void setActionRunnable(Runnable actionRunnable) {
            this.actionRunnable = actionRunnable;
        }

        @Override
        public TIMER_TYPE getType() {
            return TIMER_TYPE.SHARE_URL;
        }

        /**
         * A tap before setActionRunnable has been called does nothing.
         */
        @Override
        public void onClick() {
            if (actionRunnable != null) {
                actionRunnable.run();
            }
        }

    }
