/*
 * Tracks activities through Application lifecycle callbacks and starts the SDK's startup tasks
 * when the app comes to the foreground. registerLifecycle counts started minus stopped activities
 * and calls scheduleIdleTask each time that count moves from zero to one.
 * registerForegroundWatcher is the other path and takes effect only if registerLifecycle has not
 * run; it schedules on every resume when the app config enables auto_check_foreground. Both paths
 * keep activityStack in creation order for getTopActivity. scheduleIdleTask leads to initTasks,
 * which runs TaskDispatcher.runStartupTasks at once or holds it on the SDK's init callback until
 * the SDK reports success.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewTreeObserver;

import com.bytedance.ug.sdk.luckycat.api.callback.ISdkInitCallback;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Monitors app visibility state and drives foreground initialization tasks.
 */
public final class ActivityTracker {

    /**
     * Number of started but not yet stopped activities, kept at zero or above by the clamping in
     * onStarted and onStopped.
     */
    int activityCount = 0;
    public volatile boolean registered = false;
    /**
     * True from the first start after the app was in the background until the stop that brings
     * activityCount back to zero, so startup tasks are scheduled only once per foreground period.
     */
    boolean foreground = false;
    /**
     * Activities that are alive, in onActivityCreated order; the last element is the newest one
     * created, which is not necessarily the one currently resumed.
     */
    LinkedList<Activity> activityStack = new LinkedList<>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return ActivityTrackerHolder.getInstance();
    }

    public final void registerLifecycle(Application app) {
        // Set before registering, so a later registerForegroundWatcher call returns without adding
        // a second set of callbacks.
        registered = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            ConcurrentHashMap<String, ViewTreeObserver.OnWindowFocusChangeListener> focusListeners = new ConcurrentHashMap<>();

            public void onActivityCreated(Activity act, Bundle savedInstance) {
                try {
                    // Removing first keeps one entry per activity and moves an instance that is
                    // created again to the end.
                    activityStack.remove(act);
                    activityStack.add(act);
                } catch (Throwable ignored) {
                }
            }

            public void onActivityStarted(Activity act) {
                onStarted(act);
            }

            public void onActivityResumed(Activity act) {
            }

            public void onActivityPaused(Activity act) {
            }

            public void onActivityStopped(Activity act) {
                onStopped(act);
            }

            public void onActivitySaveInstanceState(Activity act, Bundle outState) {
            }

            public void onActivityDestroyed(Activity act) {
                try {
                    activityStack.remove(act);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    private void onStarted(Activity act) {
        // Example: with count 0 and foreground false, tasks are scheduled, foreground becomes true
        // and count becomes 1; a second activity starting only raises count to 2 and schedules
        // nothing.
        if (activityCount <= 0) {
            activityCount = 0;
            if (!foreground) {
                scheduleIdleTask(act);
                foreground = true;
            }
        }
        activityCount++;
    }

    void scheduleIdleTask(Activity act) {
        // On API 29 and above the tasks are deferred until the current main-thread work is done;
        // below that, initTasks runs synchronously on the thread that called this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                if (act == null || act.getWindow() == null || act.getWindow().getDecorView() == null) {
                    // With no decor view, the idle handler runs once when the main queue goes
                    // idle, because returning false removes it after that run.
                    Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        public boolean queueIdle() {
                            initTasks();
                            return false;
                        }
                    });
                } else {
                    // With a decor view, the task is posted to the view's thread and runs after
                    // the messages already queued there.
                    act.getWindow().getDecorView().post(new Runnable() {
                        public void run() {
                            initTasks();
                        }
                    });
                }
            } catch (Throwable t) {
                // A failure while scheduling is only logged, and initTasks does not run for this
                // foreground transition.
                Logger.error(t.toString());
            }
        } else {
            initTasks();
        }
    }

    private void onStopped(Activity act) {
        activityCount--;
        // A stop with no matching start would drive the count negative; clamping it to zero lets
        // the next start treat the app as coming back from the background.
        if (activityCount <= 0) {
            activityCount = 0;
            if (foreground) {
                foreground = false;
            }
        }
    }

    private static void noOp() {
    }

    public final void registerForegroundWatcher(Application app) {
        // When registerLifecycle has already run, this path adds nothing.
        if (registered) return;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            ConcurrentHashMap<String, ViewTreeObserver.OnWindowFocusChangeListener> focusListeners = new ConcurrentHashMap<>();

            public void onActivityCreated(Activity act, Bundle savedInstance) {
                try {
                    activityStack.remove(act);
                    activityStack.add(act);
                } catch (Throwable ignored) {
                }
            }

            public void onActivityStarted(Activity act) {
            }

            public void onActivityResumed(Activity act) {
                LuckyCatConfigManager cfg = LuckyCatConfigManager.getInstance();
                boolean autoCheck = false;
                JSONObject extraConfig;
                // If appConfig or its extra config is missing, autoCheck stays false and resumes
                // schedule nothing.
                if (cfg.appConfig != null && (extraConfig = cfg.appConfig.getExtraConfig()) != null) {
                    autoCheck = extraConfig.optBoolean("auto_check_foreground", false);
                }
                if (autoCheck) {
                    // Unlike the registerLifecycle path, this keeps no foreground state, so
                    // startup tasks can be scheduled on every resume.
                    scheduleIdleTask(act);
                }
            }

            public void onActivityPaused(Activity act) {
            }

            public void onActivityStopped(Activity act) {
            }

            public void onActivitySaveInstanceState(Activity act, Bundle outState) {
            }

            public void onActivityDestroyed(Activity act) {
                try {
                    activityStack.remove(act);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    public final void initTasks() {
        LuckyCatSdk sdk = LuckyCatSdk.InstanceHolder.getInstance();
        if (!sdk.initialized) {
            // Defer the startup tasks until the SDK reports a successful init
            LuckyCatSdk.InstanceHolder.getInstance().initCallback = new ISdkInitCallback() {
                @Override
                public void onSuccess() {
                    TaskDispatcher.TaskDispatcherHolder.INSTANCE.runStartupTasks();
                }
            };
        } else {
            // The SDK is already initialized, so the tasks run immediately on the thread that
            // called initTasks.
            TaskDispatcher.TaskDispatcherHolder.INSTANCE.runStartupTasks();
        }
    }

    public final Activity getTopActivity() {
        // Returns null when no activity is tracked, for example before any onActivityCreated or
        // after every activity has been destroyed.
        if (activityStack == null) return null;
        if (activityStack.isEmpty()) return null;
        return activityStack.getLast();
    }

    public static final class ActivityTrackerHolder {
        /**
         * Created when ActivityTrackerHolder is first loaded, which the first getInstance call
         * triggers.
         */
        private static final ActivityTracker INSTANCE = new ActivityTracker();

        private ActivityTrackerHolder() {
        }

        public static ActivityTracker getInstance() {
            return INSTANCE;
        }
    }
}
