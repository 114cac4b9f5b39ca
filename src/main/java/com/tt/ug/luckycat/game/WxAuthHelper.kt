/*
 * Obtains and refreshes WeChat OAuth tokens for the SDK and hands the results to a TokenCallback
 * or to a bridge method. Token requests are built as RefreshWxTokenRequest or WxTokenRequest and
 * run through RequestExecutor. Successful results are saved to WxTokenStore, and the bridge and
 * authorization paths also notify WXAuth's developerTokenMessenger when it is set. When a refresh
 * fails, refreshTokenWithParams and refreshTokenForBridge fall back to a full authorization: they
 * register a callback on WXAuth, call sendAuthToWX, and exchange the returned auth code for
 * tokens. The context, the store and the WXAuth instance are created lazily from LuckyCatSDK's
 * context.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.os.SystemClock
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData
import java.lang.ref.SoftReference

object WxAuthHelper {
    private const val LOG_TAG = "WXAuth"

    /**
     * The lazies are read through the getters below, so LuckyCatSDK.getContext() is first called
     * when a member is used, not when the object loads; the store and WXAuth are both built from
     * that same context.
     */
    private val contextLazy by lazy { LuckyCatSDK.getContext() }
    private val tokenStoreLazy by lazy {
        WxTokenStore.getInstance(contextLazy)
    }
    private val wxAuthLazy by lazy {
        WXAuth.getInstance(contextLazy)
    }
    private val tokenStore: WxTokenStore
        get() = tokenStoreLazy
    private val wxAuth: WXAuth
        get() = wxAuthLazy
    private val context: Context
        get() = contextLazy

    /**
     * 5,400,000 ms is 90 minutes.
     */
    private const val TOKEN_EXPIRY_MS: Long = 5_400_000L


    @JvmStatic
    fun isTokenValid(): Boolean {
        val timestamp = tokenStore.accessTokenTimestamp
        val currentTimestamp = SystemClock.elapsedRealtime()
        val interval = currentTimestamp - timestamp
        Logger.info(LOG_TAG, "interval: $interval")
        // A token is valid only when 1 <= interval <= TOKEN_EXPIRY_MS. For example, a stored
        // 1,000,000 with a current 4,000,000 gives 3,000,000 and passes; a current 7,000,000 gives
        // 6,000,000 and fails; a stored time later than the current one gives a negative interval
        // and fails.
        if (interval < 1 || interval > TOKEN_EXPIRY_MS) {
            return false
        }

        return true
    }

    @JvmStatic
    fun refreshToken(refreshToken: String, callback: TokenCallback) {
        val appId: String? = wxAuth.appId
        // When appId is null no request can be sent, and the callback fails at once.
        if (appId != null) {
            Logger.info(LOG_TAG, "WXTokenHelper refreshToken appId is $appId")
            // On success the tokens are saved before the caller's callback runs. On failure the
            // original code and message are passed through unchanged.
            val request = RefreshWxTokenRequest(appId, refreshToken, object : TokenCallback {

                override fun onTokenSuccess(tokenData: WXTokenData) {
                    tokenStore.saveTokens(tokenData.accessToken, tokenData.refreshToken, tokenData.openId)
                    callback.onTokenSuccess(tokenData)
                }

                override fun onTokenFailure(errCode: Int, errMsg: String) {
                    callback.onTokenFailure(errCode, errMsg)
                }
            })
            RequestExecutor.execute(request)

        } else {
            Logger.info(LOG_TAG, "WXTokenHelper refreshToken appId is null")
            callback.onTokenFailure(WXAuth.ERR_CODE_AUTH_FAILED, "weixin app id is null")
        }
    }

    fun refreshTokenWithParams(refreshToken: String, appendParams: Map<String, String>? = null, callback: TokenCallback) {
        // As in refreshToken, a null appId fails the callback at once.
        val appId = wxAuth.appId ?: run {
            Logger.info(LOG_TAG, "WXTokenHelper refreshToken appId is null")
            callback.onTokenFailure(WXAuth.ERR_CODE_AUTH_FAILED, "weixin app id is null")
            return
        }
        // Unlike refreshToken, a failure here does not go straight to the caller:
        // RefreshRetryCallback turns it into a new authorization through requestAuth. appendParams
        // go only with the refresh request.
        val retryCallback = RefreshRetryCallback(refreshToken, callback, appendParams)
        val request = RefreshWxTokenRequest(appId, refreshToken, retryCallback, appendParams)
        RequestExecutor.execute(request)
    }

    // Falls back to a new WeChat authorization when the refresh fails
    private class RefreshRetryCallback(
        private val refreshToken: String,
        private val callback: TokenCallback,
        private val appendParams: Map<String, String>?
    ) : TokenCallback {
        override fun onTokenSuccess(tokenData: WXTokenData) {
            Logger.debug(LOG_TAG, "refreshTokenReAuth success $tokenData")
            tokenStore.saveTokens(tokenData.accessToken, tokenData.refreshToken, tokenData.openId)
            callback.onTokenSuccess(tokenData)
        }

        override fun onTokenFailure(errCode: Int, errMsg: String) {
            Logger.debug(LOG_TAG, "refreshTokenReAuth $errCode, $errMsg")
            // The refresh error is only logged. The caller gets requestAuth's outcome instead:
            // fresh tokens, ERR_CODE_GET_TOKEN_FROM_SERVER_FAILED, or ERR_CODE_AUTH_FAILED.
            requestAuth(callback)
        }
    }

    /**
     * Only exchanges the code for tokens and does not save them; requestAuth and
     * requestAuthForBridge store the result in their own success handlers.
     */
    @JvmStatic
    fun getTokenByAuthCode(authCode: String, callback: TokenCallback) {
        Logger.info(LOG_TAG, "WXTokenHelper getToken, callback is $callback")
        val request = WxTokenRequest(authCode, callback)
        RequestExecutor.execute(request)
    }

    @JvmStatic
    fun refreshTokenForBridge(refreshToken: String, method: XCoreBridgeMethod, callback: XBridgeMethod.Callback) {
        val methodRef = SoftReference(method)
        val callbackRef = SoftReference(callback)
        Logger.info(LOG_TAG, "refreshToken method = $method, callback =$callback")
        val tokenCallback: TokenCallback = object : TokenCallback {
            override fun onTokenSuccess(tokenData: WXTokenData) {
                Logger.info(LOG_TAG, "refreshToken onSuccess, data = $tokenData")
                // The method and callback are read through soft references; if either get()
                // returns null when the result arrives, the success is only logged and not
                // delivered.
                callbackRef.get()?.let { callbackNonNull ->
                    methodRef.get()?.let { methodNonNull ->
                        methodNonNull.onSuccess(callbackNonNull, mapOf("accessToken" to tokenData.accessToken, "openId" to tokenData.openId), "success")
                    }
                } ?: Logger.info(LOG_TAG, "refreshToken onSuccess, callbackRef.get() is " + callbackRef.get() + ", methodRef.get() is " + methodRef.get())

                // The tokens are saved and the messenger notified even when the bridge reply could
                // not be delivered.
                tokenStore.saveTokens(tokenData.accessToken, tokenData.refreshToken, tokenData.openId)
                wxAuth.developerTokenMessenger?.notifyUpdate(tokenData.accessToken, tokenData.refreshToken, tokenData.openId)

            }

            override fun onTokenFailure(errCode: Int, errMsg: String) {
                Logger.info(LOG_TAG, "refreshToken onFailure: msg = $errMsg, errCode = $errCode")
                // Refresh failed: start a new authorization for the bridge call
                requestAuthForBridge(method, callback);
            }
        }
        // Routed through refreshToken, whose wrapper saves the tokens before this callback runs. A
        // null appId therefore arrives here as a failure and starts requestAuthForBridge.
        refreshToken(refreshToken, tokenCallback)
    }

    @JvmStatic
    fun requestAuthForBridge(method: XCoreBridgeMethod, callback: XBridgeMethod.Callback) {
        val methodRef = SoftReference(method)
        val callbackRef = SoftReference(callback)
        wxAuth.addCallback(object : WXAuth.ICallback {
            override val automaticRemove: Boolean
                get() = true

            override fun onSuccess(resultMap: Map<String, Any>) {
                // If the map has no auth code entry, toString() on the null value yields the
                // string "null", and that string is what gets exchanged.
                val authCode = resultMap[WXAuth.AUTH_CODE]
                val openId = resultMap[WXAuth.AUTH_OPEN_ID]
                Logger.info(LOG_TAG, "requestAuth: onSuccess, openId = $openId")
                getTokenByAuthCode(authCode.toString(), object : TokenCallback {
                    override fun onTokenSuccess(tokenData: WXTokenData) {
                        Logger.info(LOG_TAG, "getToken onSuccess, $tokenData")
                        // The bridge reply carries only accessToken and openId; the refresh token
                        // goes only to the store and the messenger.
                        callbackRef.get()?.let { callbackNonNull ->
                            methodRef.get()?.let { methodNonNull ->
                                methodNonNull.onSuccess(callbackNonNull, mapOf("accessToken" to tokenData.accessToken, "openId" to tokenData.openId), "success")
                            }
                        } ?: Logger.info(LOG_TAG, "getToken onSuccess, callbackRef.get() is " + callbackRef.get() + ", methodRef.get() is " + methodRef.get())
                        tokenStore.saveTokens(tokenData.accessToken, tokenData.refreshToken, tokenData.openId)
                        wxAuth.developerTokenMessenger?.notifyUpdate(tokenData.accessToken, tokenData.refreshToken, tokenData.openId)

                    }

                    override fun onTokenFailure(errCode: Int, errMsg: String) {
                        Logger.info(LOG_TAG, "getToken onFailure: msg = $errMsg, errCode = $errCode")
                        // The server's errCode and errMsg are replaced by
                        // ERR_CODE_GET_TOKEN_FROM_SERVER_FAILED; the return skips the log line
                        // below.
                        methodRef.get()?.let {
                            it.onFailure(callback, WXAuth.ERR_CODE_GET_TOKEN_FROM_SERVER_FAILED, "Get token from server failed")
                            return
                        }
                        Logger.info(LOG_TAG, "getToken onFailure, callbackRef.get() is " + callbackRef.get() + ", methodRef.get() is " + methodRef.get())
                    }
                })
            }

            override fun onFailure() {
                Logger.info(LOG_TAG, "requestAuth onFailure")
                // Both references must still resolve for the failure to be reported; otherwise
                // only the log line runs.
                callbackRef.get()?.let { callbackNonNull ->
                    methodRef.get()?.let { methodNonNull ->
                        methodNonNull.onFailure(callbackNonNull, WXAuth.ERR_CODE_AUTH_FAILED, "Wechat auth failed")
                        return
                    }
                }
                Logger.info(LOG_TAG, "requestAuth onFailure, callbackRef.get() is " + callbackRef.get() + ", methodRef.get() is " + methodRef.get())
            }
        })
        // The callback is added before sendAuthToWX, so it is already registered when
        // authorization starts.
        wxAuth.sendAuthToWX()
    }

    fun requestAuth(callback: TokenCallback) {
        wxAuth.addCallback(object : WXAuth.ICallback {
            override fun onSuccess(resultMap: Map<String, Any>) {
                val authCode = resultMap[WXAuth.AUTH_CODE]
                val openId = resultMap[WXAuth.AUTH_OPEN_ID]
                Logger.info(LOG_TAG, "requestAuth: onSuccess, openId = $openId")
                getTokenByAuthCode(authCode.toString(), object : TokenCallback {
                    override fun onTokenSuccess(tokenData: WXTokenData) {
                        Logger.info(LOG_TAG, "getToken onSuccess, $tokenData")
                        // Here the caller's callback runs before the tokens are saved and the
                        // messenger is notified, the reverse of refreshToken's order.
                        callback.onTokenSuccess(tokenData)
                        tokenStore.saveTokens(tokenData.accessToken, tokenData.refreshToken, tokenData.openId)
                        wxAuth.developerTokenMessenger?.notifyUpdate(tokenData.accessToken, tokenData.refreshToken, tokenData.openId)

                    }

                    override fun onTokenFailure(errCode: Int, errMsg: String) {
                        Logger.info(LOG_TAG, "getToken onFailure: msg = $errMsg, errCode = $errCode")
                        // As on the bridge path, the server's code and message are dropped in
                        // favour of a fixed code.
                        callback.onTokenFailure(WXAuth.ERR_CODE_GET_TOKEN_FROM_SERVER_FAILED, "Get token from server failed")
                    }
                })
            }

            override fun onFailure() {
                Logger.info(LOG_TAG, "requestAuth onFailure")
                callback.onTokenFailure(WXAuth.ERR_CODE_AUTH_FAILED, "Wechat auth failed")
            }

            override val automaticRemove: Boolean
                get() = true
        })
        wxAuth.sendAuthToWX()
    }

    /**
     * Implemented by outside callers and by the wrappers in this object that save tokens or fall
     * back to authorization before passing results on.
     */
    interface TokenCallback {
        fun onTokenSuccess(data: WXTokenData)
        fun onTokenFailure(errCode: Int, errMsg: String)
    }
}
