/*
 * Handles the "luckycatAuthWX" bridge call by starting WeChat authorization through
 * LuckyCatConfigManager.authWechat, which takes no request parameters. It first checks that the
 * "com.tencent.mm" package is installed and fails with error_code 90021 if it is not. The reply to
 * the page comes from the IAuthCallback methods, not from handle itself. On success, the top-level
 * keys of the JSONObject are copied into a map; on failure, an error_code and error_msg pair is
 * sent.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IAuthCallback
import org.json.JSONException
import org.json.JSONObject

/**
 * wechat auth webview jsb method
 */
class WechatAuthMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatAuthWX"
    }

    override fun handle(
        params: XReadableMap
        , xBridgeCallback: XBridgeMethod.Callback
        , type: XBridgePlatformType
    ) {

        Logger.debug("js-bridge", "$name called with params $params")
        if (!AppLauncher.isPackageInstalled("com.tencent.mm")) {
            val result = mutableMapOf<String, Any>()
            try {
                result["error_code"] = 90021
                result["error_msg"] = "wx_not_install"
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The failure is sent with code 0 and an empty message; the reason is in the result
            // map.
            onFailure(xBridgeCallback, 0, "", result)
            return
        }

        //微信授权调起
        RequestExecutor.execute(Runnable {
            LuckyCatConfigManager.getInstance().authWechat(object : IAuthCallback {
                override fun onSuccess(result: JSONObject) {
                    val jsonResult = mutableMapOf<String, Any>()
                    result.keys().forEach { key ->
                        jsonResult[key] = result.get(key)
                    }
                    // The label selects the bridge method's onSuccess; an unqualified call would
                    // resolve to this IAuthCallback's own onSuccess.
                    this@WechatAuthMethod.onSuccess(xBridgeCallback, jsonResult);
                }

                override fun onFailed(errCode: Int, errMsg: String) {
                    val result = mutableMapOf<String, Any>()
                    try {
                        result["error_code"] = errCode
                        result["error_msg"] = errMsg
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    this@WechatAuthMethod.onFailure(xBridgeCallback, 0, "", result)
                }
            })
        })
    }

}
