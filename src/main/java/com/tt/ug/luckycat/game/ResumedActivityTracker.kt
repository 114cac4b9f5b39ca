/*
 * Remembers the most recently resumed activity through a lifecycle listener on the Application.
 * The listener writes currentActivity on each resume. getCurrentActivity returns the weak
 * reference itself rather than the activity.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

object ResumedActivityTracker {

    /**
     * Weak, so a tracked activity can still be collected. It keeps the last resumed activity until
     * then, even after that activity is paused or destroyed.
     */
    private var currentActivity: WeakReference<Activity>? = null

    /**
     * Nothing is registered unless the application context is an Application. Each call adds
     * another listener.
     */
    private fun registerLifecycleCallbacks(context: Context) {
        (context.applicationContext as? Application)?.let { app ->
            app.registerActivityLifecycleCallbacks(
                object : Application.ActivityLifecycleCallbacks {
                    // Empty overrides are needed because ActivityLifecycleCallbacks declares all
                    // seven of these methods.
                    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                    override fun onActivityStarted(activity: Activity) {}
                    // Only onActivityResumed updates the reference; the other lifecycle events are
                    // ignored.
                    override fun onActivityResumed(activity: Activity) {
                        // Each resume replaces the reference with a new WeakReference, so the last
                        // activity resumed wins. It is written on the main thread, where activity
                        // lifecycle callbacks are delivered.
                        currentActivity = WeakReference(activity)
                    }

                    override fun onActivityPaused(activity: Activity) {}
                    override fun onActivityStopped(activity: Activity) {}
                    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                    override fun onActivityDestroyed(activity: Activity) {}
                })
        }
    }

    /**
     * Null before any resume has been seen; after that, get() on the result yields null once the
     * activity has been collected.
     */
    private fun getCurrentActivity(): WeakReference<Activity>? {
        return currentActivity
    }
}
