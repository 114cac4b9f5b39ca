/*
 * run() requests the Weixin OAuth refresh_token endpoint with the app id and current refresh
 * token, parses the JSON reply and reports a single result to a TokenCallback. Every result is
 * posted to a main-looper Handler, so the callback runs on the main thread whichever thread calls
 * run(). A success posts onTokenSuccess with a WXTokenData. Otherwise onTokenFailure gets a code:
 * 90001 for an empty body, 90031 for missing fields, and 90003 for any exception.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData
import org.json.JSONObject

class RefreshWxTokenRequest(
        private val appId: String,
        private val refreshToken: String,
        val callback: WxAuthHelper.TokenCallback?,
        private val headers : Map<String, String>? = null) : Runnable {

    companion object {
        private const val TAG = "RefreshWXTokenRequest"
    }

    /**
     * The handler is bound to the main looper, not to the thread that creates or runs the request.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun run() {
        try {
            val url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=$appId&grant_type=refresh_token&refresh_token=$refreshToken"

            val finalUrl = UrlUtils.appendParams(url, headers)
            val response = LuckyCatConfigManager.getInstance().requestGetByUrl(finalUrl, null)

            if (TextUtils.isEmpty(response.content)) {
                Logger.info(TAG, "response.content is null")
                handler.post {
                    callback?.onTokenFailure(90001, "response empty")
                }
                return
            }

            Logger.info(TAG, "response.content received")

            // Malformed content makes JSONObject throw. The outer catch handles it and reports
            // code 90003 with the exception text.
            val jsonObject = JSONObject(response.content)

            // optString returns an empty string for an absent key, so a missing field is caught by
            // the emptiness check below. This local refreshToken shadows the constructor's one:
            // the token returned by the server is the one delivered.
            val accessToken = jsonObject.optString("access_token")
            val refreshToken = jsonObject.optString("refresh_token")
            val openId = jsonObject.optString("openid")
            var scope: String? = null
            var expiredIn: Int? = null
            try {
                // If expires_in is absent, optInt yields 0. If scope is absent, optString yields
                // an empty string.
                scope = jsonObject.optString("scope")
                expiredIn = jsonObject.optInt("expires_in")
            } catch (ignored: Exception) {

            }

            // All three of access token, refresh token and openid must be non-empty. If any one is
            // empty, no partial token is delivered.
            if (accessToken.isEmpty() || refreshToken.isEmpty() || openId.isEmpty()) {
                Logger.info(TAG, "RefreshWXTokenRequest, data is null, accessToken empty = ${accessToken.isEmpty()}, refreshToken empty = ${refreshToken.isEmpty()}, openId = $openId")
                handler.post {
                    callback?.onTokenFailure(90031, "data is null or empty or parse failed.")
                }
                return
            }

            Logger.info(TAG, "RefreshWXTokenRequest, return success, openId = $openId")
            handler.post(RefreshSuccessTask(accessToken, expiredIn, refreshToken, openId, scope, this))
            return
        } catch (e: Exception) {
            Logger.info(TAG, "RefreshWXTokenRequest: error: ${e.message}")
            handler.post(RefreshExceptionTask(e, this))
            return
        }
    }

    /**
     * Reports failure code 90003, with the exception's toString() as the message.
     */
    private class RefreshExceptionTask(private val e: Exception, private val request: RefreshWxTokenRequest) : Runnable {
        override fun run() {
            request.callback?.onTokenFailure(90003, e.toString())
        }
    }

    /**
     * Wraps the parsed fields in a WXTokenData whose first two arguments are 0 and an empty
     * string. The expiry and scope may be 0 and empty when the reply lacked them.
     */
    private class RefreshSuccessTask(
            private val accessToken: String,
            private val expiredIn: Int?,
            private val refreshToken: String,
            private val openId: String,
            private val scope: String?,
            private val request: RefreshWxTokenRequest) : Runnable {
        override fun run() {
            request.callback?.onTokenSuccess(WXTokenData(0, "",
                    accessToken, expiredIn, refreshToken, openId, scope))
        }

    }
}
