package com.tt.ug.luckycat.game

import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

/**
 * Reports the given end status to the caller as a successful result.
 */

object BridgeStatusUtil {

    /**
     * Even failure statuses such as "FAIL_PAGE_INVISIBLE" travel as a success reply, so callers
     * must read "end_status".
     */
    fun sendEndStatus(xCoreBridgeMethod: XCoreBridgeMethod, callback: XBridgeMethod.Callback, webview: WebView, endStatus: String) {
        val callbackParams = LinkedHashMap<String, Any> ()
        callbackParams["end_status"] = endStatus
        xCoreBridgeMethod.onSuccess(callback, callbackParams, "success")
    }
}
