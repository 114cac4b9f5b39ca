/*
 * Handles the "luckycatAuthAlipay" bridge call from a web page by running Alipay authorization
 * with the page's "auth_info" string. It first checks that the Alipay package is installed. If it
 * is, it hands the request to LuckyCatConfigManager through RequestExecutor, and the IAuthCallback
 * passes the result back to the bridge callback. On success, the top-level keys of the returned
 * JSONObject are copied into a map; on failure, an error_code and error_msg pair is sent instead.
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
 * alipay auth webview jsb method
 */
class AlipayAuthMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatAuthAlipay"
    }

    override fun handle(
        params: XReadableMap
        , xBridgeCallback: XBridgeMethod.Callback
        , type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")

        // The string read here is `it` inside the block and is passed unchanged as the first
        // argument of authAlipay.
        params.getString("auth_info").let {
            // The install check runs before any authorization work, so a device without the app
            // gets an immediate reply with error_code 90021.
            if (!AppLauncher.isPackageInstalled("com.eg.android.AlipayGphone")) {
                val result = mutableMapOf<String, Any>()
                try {
                    result["error_code"] = 90021
                    result["error_msg"] = "alipay_not_install"
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // The failure is sent with code 0 and an empty message; the page reads the reason
                // from the result map instead.
                onFailure(xBridgeCallback, 0, "", result)
                return
            }

            //支付宝授权调起
            RequestExecutor.execute(Runnable {
                LuckyCatConfigManager.getInstance().authAlipay(it, object : IAuthCallback {
                    override fun onSuccess(result: JSONObject) {
                        val jsonResult = mutableMapOf<String, Any>()
                        // Only top-level keys are copied; each value stays whatever JSONObject.get
                        // returns, so nested objects are passed through as JSONObject or
                        // JSONArray.
                        result.keys().forEach { key ->
                            jsonResult[key] = result.get(key)
                        }
                        // The label is needed because inside the IAuthCallback object a plain
                        // onSuccess would refer to this callback's own method, not the bridge
                        // method's reply.
                        this@AlipayAuthMethod.onSuccess(xBridgeCallback, jsonResult);
                    }

                    override fun onFailed(errCode: Int, errMsg: String) {
                        val result = mutableMapOf<String, Any>()
                        try {
                            result["error_code"] = errCode
                            result["error_msg"] = errMsg
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        this@AlipayAuthMethod.onFailure(xBridgeCallback, 0, "", result)
                    }
                })
            })

        }


    }

}
