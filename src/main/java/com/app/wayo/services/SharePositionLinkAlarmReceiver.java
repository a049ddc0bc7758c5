package com.app.wayo.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.wayo.components.timerAvatars.TimerAvatar;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.google.gson.Gson;

/**
 * Fires when the shared position link expires: the link is no longer active, so it is dropped from
 * the global data (also the stored copy) and its SHARE_URL timer avatar is marked removed.
 */
public class SharePositionLinkAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalDataManager globalDataManager = GlobalDataManager.getInstance(context);
        LoginRegisterResponse global = globalDataManager.getGlobalData();
        if (global != null) {
            global.setActiveLink(null);
            new SharedPreferencesManager(context).writeIntoPreferences("shared_preferences_global_data", new Gson().toJson(global));
        }

        for (TimerAvatar ta : globalDataManager.getTimerAvatars()) {
            if (ta.getType() == TimerAvatar.TIMER_TYPE.SHARE_URL) {
                ta.setRemoved(true);
                break;
            }
        }
    }
}
