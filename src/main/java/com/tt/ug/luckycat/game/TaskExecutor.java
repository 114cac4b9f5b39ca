/*
 * Wraps one static cached pool of named threads; execute hands the work straight to it and returns
 * at once.
 */
package com.tt.ug.luckycat.game;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker pool of the SDK's tasks. Every runnable handed in does blocking HTTP off the main
 * thread and posts its own result to the main looper.
 */
public final class TaskExecutor {

    /**
     * A cached pool starts a new thread whenever none is idle, so a slow request never holds up
     * another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new RequestExecutor.NamedThreadFactory("luckycat-task"));

    private TaskExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
