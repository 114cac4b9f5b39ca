/*
 * Handles the SDK's requests for WeChat and Alipay authorisation and turns each provider's answer
 * into an IAuthCallback success carrying a JSONObject, or a failure carrying a code and a message.
 * WeChat adds a listener, marked for automatic removal, to the shared WXAuth instance and only
 * then registers and sends the request. Alipay runs its AuthTask on TaskExecutor and posts the
 * outcome back to the main looper, so the callback is called on the main thread for both
 * providers.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.AuthTask
import com.bytedance.ug.sdk.luckycat.api.callback.IAuthCallback
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAuthConfig
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import org.json.JSONObject

/**
 * Third-party authorisation: WeChat through the SDK's WXAuth, Alipay through Alipay's AuthTask.
 */
class AuthConfig : ILuckyCatAuthConfig {

    override fun authWechat(callback: IAuthCallback) {
        val wxAuth = WXAuth.getInstance(LuckyCatConfigManager.getInstance().context)
        // When WXAuth reports auth as unavailable, the call fails at once, with no listener added
        // and no request sent.
        if (!wxAuth.isWxAuthAvailable()) {
            callback.onFailed(WXAuth.ERR_CODE_AUTH_FAILED, "no weixin app id")
            return
        }
        // The listener is in place before regToWX and sendAuthToWX, so a result that comes back
        // quickly still finds it.
        wxAuth.addCallback(object : WXAuth.ICallback {
            override fun onSuccess(resultMap: Map<String, Any>) {
                callback.onSuccess(JSONObject(resultMap))
            }

            override fun onFailure() {
                callback.onFailed(WXAuth.ERR_CODE_AUTH_FAILED, "weixin auth failed")
            }

            override val automaticRemove: Boolean = true
        })
        wxAuth.regToWX()
        wxAuth.sendAuthToWX()
    }

    /**
     * Runs Alipay's AuthTask for the top activity off the main thread and answers on the main
     * thread: resultStatus 9000 gives Alipay's keys, any other status fails with it and the memo.
     */
    override fun authAlipay(authInfo: String, callback: IAuthCallback) {
        val activity = ActivityTracker.getInstance().topActivity
        if (activity == null) {
            callback.onFailed(ALIPAY_AUTH_FAILED, "no activity")
            return
        }
        TaskExecutor.execute {
            // authV2 blocks until the Alipay flow returns, so it runs on TaskExecutor; the
            // activity captured above is held for that whole time.
            val result = AuthTask(activity).authV2(authInfo, true)
            Handler(Looper.getMainLooper()).post {
                val status = result["resultStatus"]
                if (status == "9000") {
                    callback.onSuccess(JSONObject(result))
                } else {
                    // A missing or non-numeric resultStatus falls back to ALIPAY_AUTH_FAILED (-1),
                    // and a missing memo becomes an empty message. For example, status "6001" is
                    // reported as code 6001.
                    callback.onFailed(status?.toIntOrNull() ?: ALIPAY_AUTH_FAILED, result["memo"] ?: "")
                }
            }
        }
    }

    companion object {
        private const val ALIPAY_AUTH_FAILED = -1
    }
}
