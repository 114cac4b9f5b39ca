/*
 * Handles the JS call luckycatShowScreenAd by asking ExcitationAdManager to show a screen ad for
 * the current page. The host must supply a Context, a webview and an Activity, checked in that
 * order, and each one fails with code 0 when missing. The bridge reply is tied to the ad callback:
 * onSuccess replies with an empty map, and onFail passes the ad's own code and message through.
 * onShow and onClose send nothing.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener

class ScreenAdMethod : XCoreBridgeMethod() {

    override fun getName() = "luckycatShowScreenAd"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.debug("js-bridge", "$name called with params $params")
        val context = contextProviderFactory?.provideInstance(Context::class.java)
        if (context == null) {
            onFailure(callback, 0, "context not provided in host")
        } else {
            val webview = contextProviderFactory?.provideInstance(IViewListener::class.java)?.webview
            if (webview == null){
                onFailure(callback, 0, "webview not provided in host")
            } else {
                val currentUrl = webview.url
                val activity = contextProviderFactory?.provideInstance(Activity::class.java)
                if (activity == null) {
                    onFailure(callback, 0, "activity not provided in host")
                    return
                }
                ExcitationAdManager.showScreenAd(activity, object : ScreenAdCallback {
                    override fun onShow() {
                    }

                    override fun onClose() {
                    }

                    override fun onSuccess() {
                        this@ScreenAdMethod.onSuccess(callback, LinkedHashMap<String, Any>(), "success")
                    }

                    override fun onFail(code: Int, msg: String) {
                        this@ScreenAdMethod.onFailure(callback, code, msg)
                    }
                },getUrlPath(currentUrl))

            }
        }
    }

    companion object {
        /**
         * Returns only the path part of the webview URL, for example /game/index for a page at
         * that path with a query string. It returns null when parsing throws.
         */
        private fun getUrlPath(url: String): String? {
            return try {
                Uri.parse(url).path
            } catch (e: Exception) {
                null
            }
        }
    }
}
