/*
 * A static facade over one cached thread pool shared by the SDK's requests. Threads are made on
 * demand with no upper bound and reused while idle. Because they are daemons, they do not keep the
 * JVM alive.
 */
package com.tt.ug.luckycat.game;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the SDK's request runnables. Nothing runs on the main thread here: every
 * runnable handed in does blocking HTTP and posts its own result to the main looper.
 */
public final class RequestExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new NamedThreadFactory("luckycat-request"));

    private RequestExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Queues the runnable to run later; like execute, it runs off the main thread.
     */
    public static void post(Runnable runnable) {
        // Hands the runnable to the same pool at once, exactly as execute does, with no delay or
        // ordering.
        EXECUTOR.execute(runnable);
    }

    /**
     * Daemon threads named prefix-1, prefix-2, ...
     */
    static final class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        /**
         * Starts at 0 and incrementAndGet runs before use, so the first thread is
         * luckycat-request-1. It is atomic because the pool may create threads concurrently.
         */
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
