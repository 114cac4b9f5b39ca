/*
 * Handles luckycatLogin by asking the shared config manager to log in with platform and enter_from
 * from the params, then replying once the login callback fires. Before login starts, it stores the
 * bridge callback and this method on the host's LuckycatJsBridgeHelper. Both login outcomes reply
 * through that stored callback and then clear both fields. If the host supplies no helper, the
 * login still runs but no reply is ever sent.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge.LuckycatJsBridgeHelper
import org.json.JSONException

class LuckycatLoginMethod : XCoreBridgeMethod() {
    override fun getName() = "luckycatLogin"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.debug("js-bridge", "$name called with params $params")
        // If no Activity is provided, the call ends with code 0 before any login starts.
        val activity = contextProviderFactory
                ?.provideInstance(Activity::class.java)
                ?: run {
                    onFailure(callback, 0, "activity not provided in host")
                    return
                }

        val jsBridgeHelper = contextProviderFactory
                ?.provideInstance(LuckycatJsBridgeHelper::class.java)

        // Replies read these fields rather than the captured callback. If the fields change before
        // login ends, the reply goes to whatever they then hold, or nowhere if they were cleared.
        jsBridgeHelper?.mPendingLoginCallback = callback
        jsBridgeHelper?.mPendingLoginMethod = this

        // 登录
        val platform = params.getString("platform")
        val enterFrom = params.getString("enter_from")

        val config = LuckyCatConfigManager.getInstance()
        config.login(activity, platform, enterFrom, object : ILoginCallback {
            override fun loginSuccess() {
                val result = mutableMapOf<String, Any>()
                try {
                    result.put("status", 1)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                jsBridgeHelper?.mPendingLoginCallback?.let {
                    onSuccess(it, result, "success")
                }
                // Clearing the fields after replying stops a second login result from answering
                // the same call again.
                jsBridgeHelper?.mPendingLoginCallback = null
                jsBridgeHelper?.mPendingLoginMethod = null
            }

            override fun loginFailed(errCode: Int, errMsg: String?) {
                val result = mutableMapOf<String, Any>()
                try {
                    result.put("detail_err_code", errCode)
                    result.put("detail_err_msg", errMsg ?: "")
                    result.put("status", 0)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                jsBridgeHelper?.mPendingLoginCallback?.let {
                    // Failure uses code 0, and the payload holds status 0 plus the login error
                    // code and message.
                    onFailure(it, 0, "login failed", result)
                }
                jsBridgeHelper?.mPendingLoginCallback = null
                jsBridgeHelper?.mPendingLoginMethod = null
            }
        })
    }
}
