/*
 * Handles "openPage": it takes a "url" param and asks LuckyCatConfigManager.openSchema to open it
 * with the host Context, then reports the boolean outcome. The url is checked before the Context
 * is looked up, so an empty url fails without consulting the provider.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class OpenPageMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "openPage";
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")
        val url = params.getString("url")
        // TextUtils.isEmpty treats null and "" alike, and both give "failed", the same message as
        // an openSchema result of false.
        if (TextUtils.isEmpty(url)) {
            onFailure(callback, 0, "failed")
            return
        }
        val contextProvider = contextProviderFactory ?: run {
            onFailure(callback, 0, "context not provided in host")
                return
        }
        val context = contextProvider.provideInstance(Context::class.java) ?: run {
            onFailure(callback, 0, "context not provided in host")
                return
        }
        // The url is non-empty here, and only a true return counts as success.
        val result = LuckyCatConfigManager.getInstance().openSchema(context, url)
        if (result) {
                onSuccess(callback, mutableMapOf(), "success")
            } else {
                onFailure(callback, 0, "failed")
            }
    }
}
