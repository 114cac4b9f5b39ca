/*
 * Registered as "TemplateMethod", this handler only logs its params and always answers success
 * with an empty map, ignoring the params and the platform type.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.tt.ug.luckycat.game.Logger

class TemplateBridgeMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "TemplateMethod"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.debug("js-bridge", "$name called with params $params")
        onSuccess(callback, mutableMapOf(), "success")
    }
}
