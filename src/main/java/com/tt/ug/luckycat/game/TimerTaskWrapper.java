/*
 * Holds only the callback given at construction; nothing shown here calls it.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ug.sdk.luckycat.api.callback.ITimerTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.task.ITimerTask;

/**
 * The timer task handle LuckyCatSdk.createTimerTask gives the host, bound to the host's callback.
 */
public final class TimerTaskWrapper implements ITimerTask {
    /**
     * Package-private, so other classes in this package can reach the host's callback.
     */
    final ITimerTaskCallback callback;

    public TimerTaskWrapper(ITimerTaskCallback callback) {
        this.callback = callback;
    }
}
