/*
 * Exchanges an authorization code for tokens. run() sends a GET to LuckyCatConfigManager's
 * weixinAccessTokenUrl with the code as weixin_code. It then checks, in order, the response, the
 * HTTP status, the body and the payload's success flag, and finally reads the access token,
 * refresh token and openid from the data object. Each result is posted to a main-looper Handler,
 * so the TokenCallback runs on the main thread. Failure codes follow the checks: 90110, the HTTP
 * status, 90001, the server's err_no, 90031, 90002, and 90003 for exceptions.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData
import org.json.JSONObject

class WxTokenRequest(private val authCode: String, val callback: WxAuthHelper.TokenCallback?) : Runnable {

    companion object {
        private const val TAG = "GetWXTokenRequest"
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun run() {
        try {
            val tokenUrl = LuckyCatConfigManager.getInstance().weixinAccessTokenUrl
            val requestUrl = "$tokenUrl?weixin_code=$authCode"
            val response = LuckyCatConfigManager.getInstance().requestGet(20480, requestUrl, null)
            if (response == null) {
                Logger.info(TAG, "response is null")
                handler.post {
                    callback?.onTokenFailure(90110, "response is null")
                }
                return
            }

            // Any status other than 200 fails here, including other 2xx codes. The status itself
            // becomes the failure code, so a 502 reports onTokenFailure(502, "response error").
            if (response.code != 200) {
                Logger.info(TAG, "response error, errCode = ${response.code}")
                handler.post(ResponseErrorTask(response, this))
                return
            }

            if (TextUtils.isEmpty(response.content)) {
                Logger.info(TAG, "response.content is null")
                handler.post {
                    callback?.onTokenFailure(90001, "response content empty")
                }
                return
            }

            val jsonObject = JSONObject(response.content)
            // ResponseUtils.isSuccess judges the payload. On failure the server's err_no and
            // err_tips become the code and message: {"err_no":10,"err_tips":"x"} reports (10,
            // "x"), and a missing err_no gives 0.
            if (!ResponseUtils.isSuccess(jsonObject)) {
                val errNo = jsonObject.optInt("err_no")
                val errTips = jsonObject.optString("err_tips")
                Logger.info(TAG, "response errcode = $errNo, msg = $errTips")
                handler.post(ParseErrorTask(errNo, errTips, this))
                return
            }
            Logger.info(TAG, "GetWXTokenRequest : response.content received")
            // optJSONObject returns null when data is absent or is not an object.
            val dataObject = jsonObject.optJSONObject("data")

            // The return statements inside let exit run() itself, because let is inline. The 90002
            // branch below therefore runs only when dataObject is null.
            dataObject?.let {
                val accessToken = it.optString("access_token")
                val refreshToken = it.optString("refresh_token")
                val openId = it.optString("openid")
                // optString gives empty strings for absent keys. One empty field is enough to
                // report 90031, and nothing is delivered.
                if (accessToken.isEmpty() || refreshToken.isEmpty() || openId.isEmpty()) {
                    Logger.info(TAG, "data is null, accessToken empty = ${accessToken.isEmpty()}, refreshToken empty = ${refreshToken.isEmpty()}, openId = $openId")
                    handler.post {
                        callback?.onTokenFailure(90031, "data is null or empty.")
                    }
                    return
                }
                handler.post(TokenSuccessTask(accessToken, refreshToken, openId, this))
                return
            }
            Logger.info(TAG, "GetWXTokenRequest data is null")
            handler.post {
                callback?.onTokenFailure(90002, "data null")
            }
            return
        } catch (e: Exception) {
            Logger.info(TAG, "GetWXTokenRequest error: ${e.message}")
            handler.post(ExceptionTask(e, this))
            return
        }
    }

    /**
     * Forwards the server's own err_no and err_tips unchanged to the callback.
     */
    private class ParseErrorTask(private val errCode: Int, private val msg: String, private val request: WxTokenRequest) : Runnable {
        override fun run() {
            request.callback?.onTokenFailure(errCode, msg)
        }
    }

    /**
     * Reports the HTTP status code as the failure code, with a fixed message.
     */
    private class ResponseErrorTask(private val response: NetResponse, private val request: WxTokenRequest) : Runnable {
        override fun run() {
            request.callback?.onTokenFailure(response.code, "response error")
        }
    }

    /**
     * Uses code 90003 with the exception's toString(), as RefreshWxTokenRequest does for its
     * exceptions.
     */
    private class ExceptionTask(private val e: Exception, private val request: WxTokenRequest) : Runnable {
        override fun run() {
            request.callback?.onTokenFailure(90003, e.toString())
        }
    }

    private class TokenSuccessTask(
            private val accessToken: String,
            private val refreshToken: String,
            private val openId: String,
            private val request: WxTokenRequest) : Runnable {
        override fun run() {
            // This reply's expires_in and scope are never read, so the expiry is passed as 0 and
            // the scope as an empty string. The first two arguments match those used by
            // RefreshWxTokenRequest.
            request.callback?.onTokenSuccess(WXTokenData(
                    0, "", accessToken, 0, refreshToken, openId, ""))
        }

    }
}
