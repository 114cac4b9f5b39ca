/*
 * Sends the end of a red-packet flow back to the bridge caller: onEnd logs the end status and
 * passes its name, with the stored method and callback, to BridgeStatusUtil.sendEndStatus. All
 * other dialog events are ignored.
 */
package com.tt.ug.luckycat.game

import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod.Callback
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.redpacket.DialogType
import com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus
import com.bytedance.ug.sdk.luckycat.api.redpacket.IRedCallback
import java.lang.ref.WeakReference

class RedPacketEndCallback(
    private val methodRef: WeakReference<XCoreBridgeMethod>,
    private val callback: Callback,
    private val webviewRef: WeakReference<WebView>
) : IRedCallback {
    override fun onEnd(status: EndStatus) {
        Logger.debug("js-bridge", "luckycatRedPacketEnd: ${status.name}")
        // If either the web view or the method has already been collected, nothing is sent and the
        // callback is never answered.
        webviewRef.get()?.let { webView ->
            methodRef.get()?.let { method ->
                BridgeStatusUtil.sendEndStatus(method, callback, webView, status.name)
            }
        }
    }

    override fun onClick(type: DialogType, action: String) {
    }

    override fun onShow(type: DialogType) {
    }

    override fun onDismiss(type: DialogType) {
    }

    override fun onCloseClick(type: DialogType) {
    }

    override fun onOpenClick() {
    }
}
