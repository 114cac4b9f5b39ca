/*
 * Forwards the page's scene string and status int to the config manager's activate method and
 * always reports success.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger

class LuckycatActivateMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatActivate"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "${getName()} called with params $params")

        val scene = params.getString("scene")
        // Both values are read without validation and passed straight through, so activate alone
        // decides how to treat them.
        val status = params.getInt("status")

        LuckyCatConfigManager.getInstance().activate(scene, status)
        onSuccess(callback, mutableMapOf(), "success")
    }
}
