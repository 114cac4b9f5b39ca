/*
 * Shows a profit reminder dialog over the top activity once a server-given reminder time has
 * passed. remindIfDue runs a MentorNotifyTask only when that time is due and no request is in
 * flight. On success, the next reminder time from the response is kept in memory and in
 * KeyValueStore, so it survives restarts, and then the dialog is shown.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatUIConfig;

public final class ProfitRemindManager {
    long nextRemindTime;

    volatile boolean remindPending;

    private ProfitRemindManager() {
        this.remindPending = false;
        SettingsManager.getInstance();
        // The default of 0 makes the first call on a fresh store due at once.
        this.nextRemindTime = KeyValueStore.getDefaultInstance().getLong("key_next_profit_remind_time", 0);
    }

    public static ProfitRemindManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void remindIfDue() {
        if (this.remindPending) {
            return;
        }
        long now = System.currentTimeMillis();
        // nextRemindTime is stored in seconds
        long triggerAt = nextRemindTime * 1000L;
        // A nextRemindTime of 1000 gives a trigger of 1,000,000 ms, which is compared against
        // System.currentTimeMillis.
        if (now < triggerAt) {
            return;
        }
        this.remindPending = true;
        MentorNotifyTask.MentorNotifyCallback callback = new MentorNotifyTask.MentorNotifyCallback() {
            @Override
            public final void onSuccess(MentorInfo mentorInfo) {
                nextRemindTime = mentorInfo.nextRemindTime;
                KeyValueStore.getDefaultInstance().putLong("key_next_profit_remind_time", nextRemindTime);
                remindPending = false;
                ProfitRemindManager.showRemind(mentorInfo);
            }

            @Override
            public final void onFailed() {
                // A failure leaves nextRemindTime unchanged, so the next remindIfDue call asks
                // again at once, with no delay between retries.
                remindPending = false;
            }
        };
        TaskExecutor.execute(new MentorNotifyTask(callback));
    }

    private static void showRemind(MentorInfo model) {
        final Activity topActivity = ActivityTracker.getInstance().getTopActivity();
        // The next time has already been stored by this point, so a reminder skipped for lack of
        // an activity is not retried before that time.
        if (topActivity == null) {
            return;
        }
        ILuckyCatUIConfig uiConfig = LuckyCatConfigManager.getInstance().uiConfig;
        ProfitRemindController controller = new ProfitRemindController(topActivity, model, uiConfig != null ? uiConfig.getProfitRemindDialog(topActivity) : null);
        if (controller.profitRemindDialog != null) {
            controller.profitRemindDialog.show();
        }
        LuckyCatEventReporter.reportOtherDialogShow("profit_remind");
    }

    static final class InstanceHolder {
        public static final ProfitRemindManager INSTANCE;

        private InstanceHolder() {
        }

        static {
            INSTANCE = new ProfitRemindManager();
        }
    }
}
