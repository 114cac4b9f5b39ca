/*
 * Logs an event from the H5 page by passing event_name and the params map, converted to JSON, to
 * the config manager's sendAppLogEvent.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger

class SendLogV3Method : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatSendLogV3"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "${getName()} called with params $params")
        val eventName = params.getString("event_name")
        // Without a params map no event is sent, yet the call still ends in success.
        params.getMap("params")?.let {
            val eventParams = XReadableJSONUtils.xReadableMapToJSONObject(it)
            LuckyCatConfigManager.getInstance().sendAppLogEvent(eventName, eventParams)
        }

        // The success reply does not show whether an event was actually logged.
        onSuccess(callback, mutableMapOf(), "success")
    }
}
