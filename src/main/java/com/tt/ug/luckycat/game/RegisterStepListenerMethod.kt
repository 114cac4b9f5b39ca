/*
 * Subscribes a web page to pedometer step updates. handle needs both an Activity and a WebView
 * from contextProviderFactory, registers a StepListener with PedometerManager, and answers with
 * the current step count. After that, every step change is pushed to the same WebView as a
 * "luckycatCurrentStepChange" event through sendStepEvent, independent of the original callback.
 * When the config's isDebug flag is set, toasts show each count and whether step counting is
 * supported.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.webkit.WebView
import android.widget.Toast
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import org.json.JSONException
import org.json.JSONObject

class RegisterStepListenerMethod : XCoreBridgeMethod() {

    override fun getName() = "luckycatRegisterStepListener"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")
        val activity = contextProviderFactory?.provideInstance(Activity::class.java)
        if (activity != null) {
            val webView = contextProviderFactory?.provideInstance(WebView::class.java)
            if (webView != null) {
                // The listener keeps the activity and webView it captured. It is registered before
                // support is checked, so it is in place even when the reply is a failure.
                PedometerManager.registerStepListener(object : StepListener {
                    override fun onStepChanged(count: Int) {
                        sendStepEvent(count, webView)
                        val configManager = LuckyCatConfigManager.getInstance()
                        if (configManager.isDebug) {
                            Toast.makeText(activity, "当前步数:" + count, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

                val result = mutableMapOf<String, Any?>()
                try {
                    result["count"] = PedometerManager.getStepCount()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val configManager = LuckyCatConfigManager.getInstance()
                if (configManager.isDebug) {
                    Toast.makeText(
                        activity,
                        if (PedometerManager.isSupported()) "支持走路功能" else "不支持走路功能",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Support decides only the kind of reply; both branches carry the same result map
                // with the count read above.
                if (PedometerManager.isSupported()) {
                    onSuccess(callback, result, "success")
                } else {
                    onFailure(callback, 0, "success", result)
                }
            } else {
                onFailure(callback, 0, "webview not provided in host")
            }
        } else {
            onFailure(callback, 0, "activity not provided in host")
        }
    }

    companion object {
        /**
         * Builds {code: 1, data: {count}, message: "success"}, so a count of 42 gives data
         * {"count": 42}. Any exception from building or sending is swallowed, so a step change
         * never throws into the listener.
         */
        private fun sendStepEvent(count: Int, webView: WebView) {
            try {
                val hostResult = JSONObject()
                hostResult.put("code", 1)
                val dataContainer = JSONObject()
                dataContainer.put("count", count)
                hostResult.put("data", dataContainer)
                hostResult.put("message", "success")
                JsBridge.sendEvent("luckycatCurrentStepChange", hostResult, webView)
            } catch (e: Exception) {
                // a failed step event is ignored
            }
        }
    }

}
