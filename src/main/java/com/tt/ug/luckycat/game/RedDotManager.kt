/*
 * A single shared instance gates both entry points on the same config flag. update forwards the
 * data it is given at once, on the caller's thread, under the fixed type "widget_entry". sendEvent
 * instead runs a WidgetEntryTask through TaskExecutor and forwards the result from that task's
 * callback. The two paths therefore differ in type name and in timing.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback
import org.json.JSONObject

/**
 * Keeps the host's red dots (its ILuckyCatRedDotConfig) in step with the tasks: the widget/entry
 * state read by a task check is passed on as it is, and a task done elsewhere (a page's sign-in or
 * chest, a login change) fetches widget/entry again and passes that on under the event's name.
 * Nothing is done unless the host enabled red dots (extra config "enable_red_dot").
 */
class RedDotManager private constructor() {

    /**
     * Passes on the widget/entry [data] a task check has just read.
     */
    fun update(data: JSONObject) {
        // The flag is read on every call, so turning red dots off takes effect without resetting
        // this object.
        if (!LuckyCatConfigManager.getInstance().isRedDotEnabled()) {
            return
        }
        LuckyCatConfigManager.getInstance().updateRedDot(TYPE_WIDGET_ENTRY, data)
    }

    /**
     * Something changed the tasks' state ([event], e.g. "signIn", "openTreasureBox",
     * "onAccountRefresh"): reads widget/entry again and passes it on as type [event].
     */
    fun sendEvent(event: String) {
        if (!LuckyCatConfigManager.getInstance().isRedDotEnabled()) {
            return
        }
        TaskExecutor.execute(WidgetEntryTask(object : IRequestNetworkCallback {
            override fun onSuccess(data: JSONObject) {
                LuckyCatConfigManager.getInstance().updateRedDot(event, data)
            }

            // A failed refresh is only logged, and the host keeps the red-dot state it last
            // received.
            override fun onFailed(errorCode: Int, errMsg: String) {
                Logger.error(TAG, "red dot refresh after $event failed: $errorCode $errMsg")
            }
        }))
    }

    companion object {
        private const val TAG = "RedDotManager"
        private const val TYPE_WIDGET_ENTRY = "widget_entry"

        /**
         * Created eagerly with the companion. The private constructor keeps this the only
         * instance.
         */
        private val INSTANCE = RedDotManager()

        @JvmStatic
        fun getInstance(): RedDotManager {
            return INSTANCE
        }
    }
}
