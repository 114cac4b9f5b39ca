/*
 * Waits until a device id is available and passes it once to LuckyCatSDK.onDeviceIdUpdate.
 * startPolling starts a Timer that checks LuckyCatToBConfigManager for the id. Outside code can
 * also call onConfigUpdate. The first call with a non-empty id sets deviceIdReceived and forwards
 * the id; later calls only stop polling. The flag is volatile so the timer thread sees updates
 * made outside it.
 */
package com.tt.ug.luckycat.game;

import android.text.TextUtils;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;

import java.util.Timer;
import java.util.TimerTask;

public final class ConfigUpdateManager {
    private static final long POLL_INTERVAL_MS = 100L;

    private static final String LOG_TAG = "luckycat";

    public Timer timer;
    public TimerTask pollTask;
    volatile boolean deviceIdReceived;

    private ConfigUpdateManager() {
    }

    public static ConfigUpdateManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 启动轮询，等待设备ID
     */
    public final void startPolling() {
        timer = new Timer();
        pollTask = new TimerTask() {
            @Override
            public final void run() {
                // Once the id has arrived, from a tick or from outside, the next tick cancels the
                // timer.
                if (deviceIdReceived) {
                    stopPolling();
                    return;
                }
                final String deviceId =
                        LuckyCatToBConfigManager.getInstance().getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    return;
                }
                final String installId =
                        LuckyCatToBConfigManager.getInstance().getInstallId();
                Logger.debug(LOG_TAG, "ConfigUpdateManager onConfigUpdate from self");
                // A successful update does not stop the timer itself. Example: the tick at 0 ms
                // finds an empty id and returns; at 100 ms an id is found and forwarded; at 200 ms
                // the flag is seen and stopPolling runs.
                onConfigUpdate(deviceId);
            }
        };
        // The task runs on the Timer's own background thread, first with no delay and then every
        // POLL_INTERVAL_MS (100 ms).
        timer.schedule(pollTask, 0L, POLL_INTERVAL_MS);
    }

    /**
     * Synchronized with stopPolling, so a tick and an outside caller cannot both pass the flag
     * check; only the first forwards the id.
     */
    public final synchronized void onConfigUpdate(final String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        if (deviceIdReceived) {
            stopPolling();
            return;
        }
        deviceIdReceived = true;
        Logger.debug(LOG_TAG, "ConfigUpdateManager onConfigUpdate");

        Logger.debug(LOG_TAG, "ConfigUpdateManager init sec ok");

        Logger.debug(LOG_TAG, "ConfigUpdateManager init red dot ok");

        // Runs while the lock is held, so other onConfigUpdate or stopPolling calls wait until
        // onDeviceIdUpdate returns.
        LuckyCatSDK.onDeviceIdUpdate(deviceId);

    }

    /**
     * Safe to repeat because the fields are nulled, and synchronized, so a poll tick and an outside
     * update don't both pass a null check. Timer.cancel may be called from inside a running task;
     * that run still finishes.
     */
    synchronized void stopPolling() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    public static final class SingletonHolder {
        /**
         * Created when the holder class is first used, through getInstance.
         */
        private static ConfigUpdateManager INSTANCE = new ConfigUpdateManager();

        private SingletonHolder() {
        }

        public static ConfigUpdateManager getInstance() {
            return INSTANCE;
        }
    }
}
