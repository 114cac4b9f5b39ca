/*
 * Forwards a reload request to the BrowserPage from contextProviderFactory by calling
 * reloadIfIdle.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class ReloadMethod : XCoreBridgeMethod() {

    override fun getName(): String = "luckycatReload"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")
        val page = contextProviderFactory?.provideInstance(BrowserPage::class.java)
        if (page != null) {
            // Success is reported as soon as reloadIfIdle returns, without using any result from
            // it; only a missing page yields a failure, with code 0.
            page.reloadIfIdle()
            onSuccess(callback, mutableMapOf(), "success")
        } else {
            onFailure(callback, 0, "page not provided in host")
        }
    }
}
