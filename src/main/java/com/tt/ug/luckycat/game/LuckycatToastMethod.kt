/*
 * Bridge handler that gets a Context from the host's provider factory, shows a toast through
 * LuckyCatConfigManager, and answers the page with an empty success map.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

/**
 * Bridge method "luckycatToast". It shows "text" as a toast and replies success right after the
 * call.
 */
class LuckycatToastMethod : XCoreBridgeMethod() {

    override fun getName(): String = "luckycatToast"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.debug("js-bridge", "$name called with params $params")
        val context = contextProviderFactory?.provideInstance(Context::class.java)
        if (context == null) {
            // Code 0 is used both when the factory itself is absent and when it provides no
            // Context.
            onFailure(callback, 0, "context not provided in host")
        } else {
            // There is no empty check here; whatever getString returns is handed to showToast
            // unchanged.
            val text = params.getString("text")
            LuckyCatConfigManager.getInstance().showToast(context, text)
            // The reply carries no data, so an empty map is sent in its place.
            onSuccess(callback, LinkedHashMap<String, Any>(), "success")
        }
    }
}
