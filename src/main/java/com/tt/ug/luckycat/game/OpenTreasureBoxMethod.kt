/*
 * Handles openTreasureBox by sending an "openTreasureBox" event through RedDotManager and
 * answering success. The params are ignored, no context is needed, and the method has no failure
 * path.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class OpenTreasureBoxMethod : XCoreBridgeMethod() {

    override fun getName(): String = "openTreasureBox"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        RedDotManager.getInstance().sendEvent("openTreasureBox")
        onSuccess(callback, mutableMapOf(), "success")
    }
}
