/*
 * Runs the WeChat login flow as one shared instance. Once appId is set, regToWX creates and
 * registers the WeChat API, and sendAuthToWX sends the auth request. The answer comes back as a
 * local broadcast from WXEntryActivity; the receiver registered in init turns it into a result map
 * and hands it to every waiting callback. addCallback, authSuccess and authFailed share the softly
 * held callback map under the instance lock. sdkTokenMessenger serves tokens from the token store,
 * and its notifyUpdate refreshes them, stores the new ones and broadcasts the outcome.
 */
package com.bytedance.ug.sdk.luckycat.impl.wxauth

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.SecCallbackHolder
import com.tt.ug.luckycat.game.WxAuthHelper
import com.tt.ug.luckycat.game.WxTokenStore
import com.tt.ug.luckycat.game.areAllPresent
import org.json.JSONObject
import java.lang.ref.SoftReference

/**
 * Only getInstance builds this class, so the broadcast receiver below is registered once per
 * process.
 */
class WXAuth private constructor(context: Context) {

    companion object {

        private const val TAG = "WXAuth"
        private const val WX_AUTH_SCOPE = "snsapi_userinfo"
        private const val WX_AUTH_STATE = "pangrowth_sdk_auth"

        /**
         * Set in init to the application context; regToWX needs it to create the API, so
         * getInstance must have run first.
         */
        @SuppressLint("StaticFieldLeak")
        private lateinit var sContext: Context

        @SuppressLint("StaticFieldLeak")
        private var sInstance: WXAuth? = null

        /**
         * These action and extra keys are shared with WXEntryActivity, which fills them into the
         * broadcast that the init receiver reads.
         */
        const val AUTH_CALLBACK_ACTION = "com.bytedance.wxauth_callback"
        const val AUTH_CALLBACK_DATA_KEY = "auth_data"
        const val AUTH_CODE = "authCode"
        const val AUTH_OPEN_ID = "authOpenId"
        const val AUTH_RESULT = "authResult"

        /**
         * notifyUpdate broadcasts this action; the result flag is always set, and the access token
         * and open id are added only on success.
         */
        const val ACTION_DEVELOPER_NOTIFY_UPDATE = "com.bytedance.action.DEVELOPER_NOTIFY_UPDATE"
        const val KEY_ACCESS_TOKEN = "accessTokenKey"
        const val KEY_OPEN_ID = "openIdKey"
        const val KEY_NOTIFY_UPDATE_RESULT = "notifyUpdateResultKey"

        const val ERR_CODE_AUTH_FAILED = -999
        //从服务端获取Token失败
        const val ERR_CODE_GET_TOKEN_FROM_SERVER_FAILED = -9991
        //开发者主动调用NotifyUpdate失败
        const val ERR_CODE_DEVELOPER_NOTIFY_UPDATE_FAILED = -9992

        /**
         * Only the first caller's context is used, as its application context; later context
         * arguments are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): WXAuth {
            if (sInstance == null) {
                synchronized(WXAuth::class.java) {
                    if (sInstance == null) {
                        sInstance = WXAuth(context.applicationContext)
                    }
                }
            }
            return sInstance!!
        }
    }

    /**
     * onSuccess gets the map built by the receiver. When automaticRemove is true the callback is
     * dropped after its first result; otherwise it stays for later ones.
     */
    interface ICallback {
        fun onSuccess(resultMap: Map<String, Any>)
        fun onFailure()
        val automaticRemove: Boolean
    }

    /**
     * Stays null until regToWX runs with a non-blank appId, and every use of it tolerates null.
     */
    var api: IWXAPI? = null
    var appId: String? = null

    /**
     * Keyed by hashCode, so adding the same callback twice keeps one entry, and another callback
     * with an equal hash code replaces it. Soft references let a callback with no other holder be
     * cleared, after which it is skipped without notice.
     */
    private val callbackMap = HashMap<Int, SoftReference<ICallback>>()
    private val tokenSp: WxTokenStore
    private var developerTokenMessengerRef: SoftReference<ITokenMessenger?>? = null

    /**
     * Setting null stores a reference to null, so the getter then returns null.
     */
    var developerTokenMessenger: ITokenMessenger?
        get() = developerTokenMessengerRef?.get()
        set(tokenMessenger) {
            developerTokenMessengerRef = SoftReference(tokenMessenger)
        }

    val sdkTokenMessenger: ITokenMessenger = object : ITokenMessenger {
        override fun provideAccessToken(): String? {
            return tokenSp.accessToken
        }

        override fun provideRefreshToken(): String? {
            return tokenSp.refreshToken
        }

        override fun provideOpenId(): String? {
            return tokenSp.openId
        }

        override fun notifyUpdate(accessToken: String?, refreshToken: String?, openId: String?) {
            val updateIntent = Intent(ACTION_DEVELOPER_NOTIFY_UPDATE)
            // When the check fails, a false result is broadcast and no refresh request is made.
            if (!areAllPresent(accessToken, refreshToken, openId)) {
                Logger.error(TAG, "developer notify update, not all data valid, openId = $openId")
                LocalBroadcastManager.getInstance(context).run {
                    updateIntent.putExtra(KEY_NOTIFY_UPDATE_RESULT, false)
                    sendBroadcast(updateIntent)
                }
                return
            }
            WxAuthHelper.refreshToken(refreshToken!!, object : WxAuthHelper.TokenCallback {
                override fun onTokenSuccess(data: WXTokenData) {
                    // The developer messenger hears the new tokens first. The store is then
                    // cleared and rewritten, so only the fresh three tokens remain in its prefs.
                    developerTokenMessenger?.notifyUpdate(data.accessToken,
                            data.refreshToken, data.openId)
                    tokenSp
                            .prefs
                            .edit()
                            .clear()
                            .apply()
                    tokenSp.saveTokens(data.accessToken, data.refreshToken, data.openId)

                    LocalBroadcastManager.getInstance(context).run {
                        updateIntent.putExtra(KEY_ACCESS_TOKEN, data.accessToken)
                        updateIntent.putExtra(KEY_OPEN_ID, data.openId)
                        updateIntent.putExtra(KEY_NOTIFY_UPDATE_RESULT, true)
                        sendBroadcast(updateIntent)
                    }
                    Logger.error(TAG, "developer notify update, refresh token success, "
                            + "openId = $openId")
                }

                override fun onTokenFailure(errCode: Int, msg: String) {
                    Logger.error(TAG,
                            "developer notify update, refresh token failed : msg = $msg"
                                    + ", errCode = $errCode")
                    // On refresh failure only the false flag is sent, without any token or open
                    // id.
                    LocalBroadcastManager.getInstance(context).run {
                        updateIntent.putExtra(KEY_NOTIFY_UPDATE_RESULT, false)
                        sendBroadcast(updateIntent)
                    }
                }
            })
        }
    }

    init {
        tokenSp = WxTokenStore.getInstance(context)

        val contextLocal = context.applicationContext
        sContext = contextLocal
        LocalBroadcastManager.getInstance(contextLocal).registerReceiver(object : android.content.BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A missing intent counts as a failed login, so waiting callbacks are not left
                // hanging.
                if (intent == null) {
                    authFailed()
                    Logger.error(TAG, "authCode callback， intent is null")
                    return
                }
                // A missing flag reads as false and is treated as a failure.
                val authResult = intent.getBooleanExtra(AUTH_RESULT, false)

                if (authResult) {
                    Logger.error(TAG, "authCode callback, result true")
                    // A LinkedHashMap keeps the order extra, authCode, authOpenId. Absent values
                    // are left out, so onSuccess can get a map without a code.
                    val resultMap = LinkedHashMap<String, Any>()

                    // Each non-null bundle value is copied into a JSONObject, and null values are
                    // dropped. For example, a bundle with keys a and b becomes {"a":...,"b":...}
                    // under "extra".
                    intent.getBundleExtra(AUTH_CALLBACK_DATA_KEY)?.let { bundle ->
                        val bundleObject = JSONObject()
                        bundle.keySet()?.forEach { key ->
                            bundle.get(key)?.let { value ->
                                bundleObject.put(key, value)
                            }
                        }
                        resultMap["extra"] = bundleObject
                    }
                    intent.getStringExtra(AUTH_CODE)?.let {
                        resultMap[AUTH_CODE] = it
                    }
                    intent.getStringExtra(AUTH_OPEN_ID)?.let { openId ->
                        resultMap[AUTH_OPEN_ID] = openId
                    }
                    authSuccess(resultMap)
                } else {
                    Logger.error(TAG, "authCode callback, result false")
                    authFailed()
                }
            }

        }, IntentFilter(AUTH_CALLBACK_ACTION))


    }

    /**
     * A blank appId makes this a no-op. An existing api is reused and only registered again with
     * the current appId.
     */
    fun regToWX() {
        if (appId.isNullOrBlank()) {
            return
        }

        val currentApi = api
        if (currentApi != null) {
            currentApi.registerApp(appId)
        } else {
            api = WXAPIFactory.createWXAPI(sContext, appId)
            api?.registerApp(appId)
        }
    }

    fun sendAuthToWX() {
        val req = SendAuth.Req()
        req.scope = WX_AUTH_SCOPE
        req.state = WX_AUTH_STATE
        // When api is null (no app id yet) or WeChat refuses the request, no answer will come, so
        // the waiting callbacks fail at once. The scene is reported either way.
        val sent = api?.sendReq(req) ?: false
        SecCallbackHolder.reportScene("wx_auth")
        if (!sent) {
            Logger.error(TAG, "sendAuthToWX: request not sent, api = $api")
            authFailed()
        }
    }


    /**
     * Reads false until regToWX has created the API.
     */
    val isWxInstalled: Boolean
        get() = api?.isWXAppInstalled ?: false

    /**
     * Checks only that an app id is set; it does not check whether WeChat is installed or
     * registered.
     */
    fun isWxAuthAvailable(): Boolean {
        return !appId.isNullOrBlank()
    }


    fun addCallback(callback: ICallback) {
        synchronized(this) {
            callbackMap[callback.hashCode()] = SoftReference(callback)
        }
    }

    private fun authSuccess(result: Map<String, Any>) {
        Logger.info(TAG, "authSuccess , callback size is ${callbackMap.size}")
        synchronized(this) {
            // Callbacks run while the lock is held, over a copy of the map, so a callback that
            // calls addCallback from here adds to the map without breaking the loop.
            val iterator = callbackMap.entries.toList().iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                entry.value.get()?.let {
                    it.onSuccess(result)
                    if (it.automaticRemove) {
                        // The identity check removes the entry only if it still holds this same
                        // reference, not one that replaced it during the loop.
                        if (callbackMap[entry.key] === entry.value) callbackMap.remove(entry.key)
                    }
                }
            }
        }
    }

    /**
     * Runs for a null intent, a false result, or a request that was not sent, and mirrors
     * authSuccess except that it calls onFailure.
     */
    private fun authFailed() {
        Logger.info(TAG, "authFailed , callback size is ${callbackMap.size}")
        synchronized(this) {
            val iterator = callbackMap.entries.toList().iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                entry.value.get()?.let {
                    it.onFailure()
                    if (it.automaticRemove) {
                        if (callbackMap[entry.key] === entry.value) callbackMap.remove(entry.key)
                    }
                }
            }
        }

    }

}
