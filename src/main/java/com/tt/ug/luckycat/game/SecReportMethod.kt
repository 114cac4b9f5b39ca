/*
 * Passes a "scene" string from the web page to SecCallbackHolder.reportScene and acknowledges it.
 */
package com.tt.ug.luckycat.game

import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class SecReportMethod : XCoreBridgeMethod() {

    override fun getName(): String = "luckycatSecReport"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")

        val scene = params.getString("scene")
        // A null or empty scene is never forwarded and instead fails with code 0 and "scene is
        // empty", so reportScene only ever sees non-empty strings.
        if (!TextUtils.isEmpty(scene)) {
            SecCallbackHolder.reportScene(scene)
            onSuccess(callback, mutableMapOf(), "success")
        } else {
            onFailure(callback, 0, "scene is empty")
        }
    }
}
