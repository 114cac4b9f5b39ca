/*
 * Polls the app config on a Timer until it returns a non-empty install id, then cancels both the
 * Timer and its task. start creates a fresh Timer and schedules the polling task, and stop is
 * called from inside that task as soon as an id appears.
 */
package com.tt.ug.luckycat.game;

import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls for install_id availability.
 */
public final class InstallIdCheckManager {

    private static final long POLL_INTERVAL_MS = 100;

    Timer timer;
    TimerTask pollTask;
    private InstallIdCallback listener;

    private InstallIdCheckManager() {
    }

    private static InstallIdCheckManager getInstance() {
        return InstallIdCheckManagerHolder.INSTANCE;
    }

    /**
     * Replaces the previous listener and polls every 100ms until an install_id is available, then stops.
     */
    private void start(InstallIdCallback cb) {
        this.timer = new Timer();
        this.listener = cb;

        this.pollTask = new TimerTask() {
            @Override
            public void run() {
                LuckyCatConfigManager manager = LuckyCatConfigManager.getInstance();
                // A missing appConfig counts as an empty id, so polling goes on until the config
                // is set and returns an id.
                String installId = manager.appConfig != null ? manager.appConfig.getInstallId() : "";
                if (TextUtils.isEmpty(installId)) return;

                Logger.debug("luckycat", "InstallIdCheckManager onInstallIdUpdate");
                stop();
            }
        };
        this.timer.schedule(pollTask, 0L, POLL_INTERVAL_MS);
    }

    private void stop() {
        // Cancelling the Timer ends its thread after the running task finishes, and nulling both
        // fields makes a repeated stop do nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    public interface InstallIdCallback {
        void onInstallIdUpdated();
    }

    static final class InstallIdCheckManagerHolder {

        private InstallIdCheckManagerHolder() {
        }

        private static InstallIdCheckManager INSTANCE = new InstallIdCheckManager();
    }
}
