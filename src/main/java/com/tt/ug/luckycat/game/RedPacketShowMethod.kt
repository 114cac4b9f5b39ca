/*
 * Handles the JS call luckycatShowRedPacket by checking the host page and webview and then asking
 * RedManager to show a red packet. The host must provide a BrowserPage and a webview through
 * contextProviderFactory, and a missing one fails with code 0. Page problems are not failures:
 * they go through BridgeStatusUtil.sendEndStatus, which replies with onSuccess and an end_status
 * string. When the page is attached and visible, the reply is left to RedPacketEndCallback.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.api.redpacket.IRedCallback
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager
import java.lang.ref.WeakReference

class RedPacketShowMethod : XCoreBridgeMethod() {

    override fun getName(): String = "luckycatShowRedPacket"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.debug("js-bridge", "$name called with params $params")
        val page: BrowserPage? = contextProviderFactory?.provideInstance(BrowserPage::class.java)
        if (page == null) {
            onFailure(callback, 0, "page not provided in host")
        } else {
            val messageReadKey = params.getString("message_read_key")
            val isForceShow = params.getBoolean("force")
            val amountParams = params.getInt("amount")
            // Only a positive amount is passed on
            val amount : Int? = if (amountParams > 0){
                amountParams
            } else{
                null
            }
            val activeWebviewProvider = contextProviderFactory?.provideInstance(IViewListener::class.java)
            val webview = activeWebviewProvider?.webview
            if (null != webview) {
                val webViewRef = WeakReference(webview)
                if (!page.isAttached()) {
                    BridgeStatusUtil.sendEndStatus(this, callback, webview, "FAIL_PAGE_NO_ATTACH")
                } else if (page.visibilityState != 1) {
                    //不可见，请稍后再试
                    BridgeStatusUtil.sendEndStatus(this, callback, webview, "FAIL_PAGE_INVISIBLE")
                } else {
                    // The end callback gets weak references to this method and the webview, so the
                    // pending red packet call does not by itself keep them reachable.
                    RedManager.tryShowRedpacketByJs(messageReadKey, RedPacketEndCallback(WeakReference(this), callback, webViewRef),isForceShow,amount)
                }
            } else {
                onFailure(callback, 0, "webview not provided in host")
            }

        }
    }

    private var redCallback : IRedCallback? = null

}
