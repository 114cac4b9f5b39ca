/*
 * Timer job that MidnightScheduler fires at midnight; it logs a line and calls notifyRewardChange
 * on LuckyCatSdk with true and null.
 */
package com.tt.ug.luckycat.game;

import android.util.Log;

import java.util.TimerTask;

public final class MidnightTask extends TimerTask {
    final MidnightScheduler scheduler;

    public MidnightTask(MidnightScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void run() {
        Log.d("AlarmUtils", "info for NoticeDesTroy");

        LuckyCatSdk.InstanceHolder.getInstance().notifyRewardChange(true,null);


    }
}
