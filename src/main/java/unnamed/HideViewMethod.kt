/*
 * Lets the H5 page hide part of its own screen by passing the view string to
 * LuckyCatBrowserActivity.hideView.
 */
package unnamed

import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.impl.browser.LuckyCatBrowserActivity
import com.tt.ug.luckycat.game.Logger

/**
 * H5主动调用,用来隐藏页面部分内容
 */
class HideViewMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatHideView"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "${getName()} called with params $params")

        val activity = contextProviderFactory?.provideInstance(Activity::class.java) ?: let {
            onFailure(callback, 0, "activity not provided in host")
            return
        }
        // Only a LuckyCatBrowserActivity host has hideView, so any other Activity fails with "not
        // LuckyCatBrowserActivity" and nothing is hidden.
        val page = activity as? LuckyCatBrowserActivity ?: let {
            onFailure(callback, 0, "not LuckyCatBrowserActivity")
            return
        }
        // The view value is passed as read, with no check that it is present or known, and success
        // follows whenever hideView returns.
        page.hideView(params.getString("view"))
        onSuccess(callback, mutableMapOf(), "success")
    }
}
