/*
 * Answers the JS call signIn by sending a signIn event to RedDotManager and replying success with
 * an empty map at once, ignoring all params.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class SignInMethod : XCoreBridgeMethod() {

    override fun getName(): String = "signIn"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        RedDotManager.getInstance().sendEvent("signIn")
        onSuccess(callback, LinkedHashMap<String, Any>(), "success")
    }
}
