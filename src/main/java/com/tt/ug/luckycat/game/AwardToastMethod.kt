/*
 * Handles the "awardToast" bridge call by showing the page's "text" parameter as a toast through
 * LuckyCatConfigManager. It uses a Context supplied by the host's context provider factory and
 * fails only when no Context is available.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

/**
 * 显示Toast弹窗
 */
class AwardToastMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "awardToast"
    }

    override fun handle(
        params: XReadableMap
        , xBridgeCallback: XBridgeMethod.Callback
        , type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")
        val context = getContextProviderFactory()?.provideInstance(Context::class.java)
        if (context == null) {
            onFailure(xBridgeCallback, 0, "context not provided in host")
            return
        }
        val text = params.getString("text")

        // Empty or missing text is not treated as an error: no toast is shown, but the call still
        // reports success below.
        if (!TextUtils.isEmpty(text) && context != null) {
            LuckyCatConfigManager.getInstance().showToast(context, text)
        }
        onSuccess(xBridgeCallback, mutableMapOf(), "success");
    }

}
