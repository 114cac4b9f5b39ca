package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.callback.IAuthCallback
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAuthConfig
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import org.json.JSONObject

/**
 * Third-party authorisation: WeChat through the SDK's WXAuth. No Alipay SDK is built in, so an
 * Alipay authorisation fails at once, as without the app.
 */
class AuthConfig : ILuckyCatAuthConfig {

    override fun authWechat(callback: IAuthCallback) {
        val wxAuth = WXAuth.getInstance(LuckyCatConfigManager.getInstance().context)
        if (!wxAuth.isWxAuthAvailable()) {
            callback.onFailed(WXAuth.ERR_CODE_AUTH_FAILED, "no weixin app id")
            return
        }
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
     * Answers as the page's Alipay method does when the app is missing: no Alipay code is built in.
     */
    override fun authAlipay(scene: String, callback: IAuthCallback) {
        callback.onFailed(ALIPAY_NOT_INSTALLED, "alipay_not_install")
    }

    companion object {
        const val ALIPAY_NOT_INSTALLED = 90021
    }
}
