/*
 * Answers the luckycatIsLogin bridge call by reading the shared config manager's login flag and
 * replying with is_login. A JSONException makes the reply a failure with code 0 and the exception
 * message, or an empty string.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import org.json.JSONException

// 获取登陆状态
class LuckycatIsLoginMethod : XCoreBridgeMethod() {
    override fun getName() = "luckycatIsLogin"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.debug("js-bridge", "$name called with params $params")
        val map = mutableMapOf<String, Any>()
        try {
            val isLogin = LuckyCatConfigManager.getInstance().isLoggedIn
            // The boolean goes out as an integer: true becomes 1 and false becomes 0.
            map["is_login"] = if(isLogin) 1 else 0
            onSuccess(callback, map, "success")
        } catch (e: JSONException) {
            onFailure(callback, 0, e.message ?: "")
        }
    }
}
