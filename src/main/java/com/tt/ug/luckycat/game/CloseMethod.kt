/*
 * Handles the "luckycatClose" bridge call by finishing the host Activity. The host's IViewListener
 * can intercept the request first, in which case nothing is closed. Both the Activity and the
 * listener must come from the context provider factory, or the call fails. Any Throwable raised on
 * the way is reported as a failure using its string form.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.os.Build
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener

class CloseMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatClose"
    }

    override fun handle(
        params: XReadableMap
        , xBridgeCallback: XBridgeMethod.Callback
        , type: XBridgePlatformType
    ) {
        try {
            val activity = getContextProviderFactory()?.provideInstance(Activity::class.java)
            if (activity == null) {
                onFailure(xBridgeCallback, 0, "activity not provided in host")
                return
            }
            val listener =
                getContextProviderFactory()?.provideInstance(IViewListener::class.java)
            if (listener == null) {
                onFailure(xBridgeCallback, 0, "viewListener not provided in host")
                return
            }
            // When the listener intercepts, the Activity stays open and the page still receives
            // success, with the message "task tab close".
            if (listener.interceptClose()) {
                onSuccess(xBridgeCallback, mutableMapOf(), "task tab close")
                return
            }

            var isDestroyed = false
            // Activity.isDestroyed exists only from API 17, so on older devices the Activity is
            // treated as not destroyed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isDestroyed = activity.isDestroyed
            }
            // The reply is sent before finish() is called, while the page is still attached.
            onSuccess(xBridgeCallback, mutableMapOf(), "browser close")
            if (!activity.isFinishing && !isDestroyed) {
                activity.finish()
            }
        } catch (t: Throwable) {
            onFailure(xBridgeCallback, 0, t.toString())
        }

    }

}
