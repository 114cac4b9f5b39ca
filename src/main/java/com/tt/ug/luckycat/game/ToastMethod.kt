/*
 * Handles "toast" by showing the "text" param through LuckyCatConfigManager.showToast with the
 * host Context. Success is reported right after the call, with no check of the text or of any
 * outcome.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class ToastMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "toast";
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")
        val host = contextProviderFactory ?: run {
            onFailure(callback, 0, "context not provided in host")
            return
        }
        val context = host.provideInstance(Context::class.java) ?: run {
            onFailure(callback, 0, "context not provided in host")
        return
        }
        // The text is not validated, so null or an empty string goes straight to showToast.
        val text = params.getString("text")
        LuckyCatConfigManager.getInstance().showToast(context, text)
        onSuccess(callback, mutableMapOf(), "success")
    }
}
