/*
 * Returns the status bar height to the H5 page under status_bar_height, as measured by
 * StatusBarHelper on the config manager's Context.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.StatusBarHelper

/**
 * 获取状态栏高度
 */
class StatusBarHeightMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatGetStatusBarHeight"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "${getName()} called with params $params")
        try {
            val data = mutableMapOf<String, Any>()
            // The false flag is passed to getStatusBarHeight unchanged. Any throwable from the
            // lookup becomes onFailure with its message, or an empty message when it has none.
            data["status_bar_height"] = StatusBarHelper.getStatusBarHeight(
                LuckyCatConfigManager.getInstance().getContext(), false
            )
            onSuccess(callback, data, "success")
        } catch (e: Throwable) {
            onFailure(callback, 0, e.message ?: "")
        }
    }
}
