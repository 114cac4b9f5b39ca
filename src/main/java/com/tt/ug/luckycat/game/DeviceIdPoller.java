/*
 * Waits for the device id to appear and hands it once to a listener. start cancels any earlier
 * poll, then runs a task on a new Timer every POLL_INTERVAL_MS. Each tick reads
 * LuckyCatConfigManager's device id, skips while it is empty, and on the first non-empty id calls
 * the listener and stops. The timer, task and listener live on the one instance from
 * DeviceIdPollerHolder, so all callers share a single poll.
 */
package com.tt.ug.luckycat.game;

import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls for device_id appearance and forwards to a single callback.
 */
public final class DeviceIdPoller {

    /**
     * A device id that appears between two ticks is seen at most 100 ms later.
     */
    private static final long POLL_INTERVAL_MS = 100;

    /**
     * Both timer and pollTask are null while no poll runs, because stop clears them.
     */
    public Timer timer;
    public TimerTask pollTask;
    /**
     * The task reads this field at each tick, so it always calls the listener of the latest start.
     */
    public ConfigUpdateListener listener;

    private DeviceIdPoller() {
    }

    /**
     * Always the same object, created when DeviceIdPollerHolder is first loaded.
     */
    public static DeviceIdPoller getInstance() {
        return DeviceIdPollerHolder.getInstance();
    }

    /**
     * Polls every 100ms for device_id availability; stops after first success.
     * Only one callback is supported — subsequent calls replace the listener.
     */
    public final void start(ConfigUpdateListener cb) {
        // Each call creates a new Timer with its own background thread. The listener is called on
        // that thread, not the main thread.
        // A timer of an earlier call is cancelled, so only one polls.
        stop();
        this.timer = new Timer();
        this.listener = cb;

        this.pollTask = new TimerTask() {
            @Override
            public void run() {
                LuckyCatConfigManager manager = LuckyCatConfigManager.getInstance();
                String did = manager.getDeviceId();
                // With no id yet, this tick returns and the next one tries again. Polling has no
                // upper limit.
                if (TextUtils.isEmpty(did)) return;

                Logger.debug("luckycat", "ConfigUpdateManager onConfigUpdate");
                if (listener != null) {
                    listener.onConfigUpdate(did);
                }
                // Cancelling from inside the task is allowed. The current run finishes and no
                // further runs follow.
                stop();
            }
        };
        // The delay is zero, so the first check runs at once.
        this.timer.schedule(pollTask, 0L, POLL_INTERVAL_MS);
    }

    /**
     * Does nothing when no poll runs. Clearing both fields lets a later start begin from scratch.
     */
    private void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    public static final class DeviceIdPollerHolder {
        private static DeviceIdPoller INSTANCE = new DeviceIdPoller();

        private DeviceIdPollerHolder() {
        }

        public static DeviceIdPoller getInstance() {
            return INSTANCE;
        }
    }

    public interface ConfigUpdateListener {
        void onConfigUpdate(String deviceId);
    }
}
