/*
 * Answers the page's authWechatPay call with a WeChat access token and open id, trying sources in
 * a fixed order. It fails at once when the host gives no Context or WeChat is missing. It then
 * uses cached tokens from WxTokenStore, returning them if WxAuthHelper reports them valid and
 * refreshing them otherwise. Next it refreshes with tokens the developer's messenger supplies.
 * Only when neither source has all three values does it both listen for the developer's
 * token-update broadcast and start an authorisation request, and those two paths share one
 * callback wrapper.
 */
package com.tt.ug.luckycat.game

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import java.lang.ref.SoftReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @see WXAuth
 */
class AuthWechatPayBridgeMethod : XCoreBridgeMethod() {

  override fun getName() = "authWechatPay"

  override fun handle(
    params: XReadableMap,
    callback: XBridgeMethod.Callback, type: XBridgePlatformType
  ) {

    Logger.debug(LOG_TAG, "$name called with params $params")

    val factory = contextProviderFactory
    // The Context comes from the host's provider factory; without it neither WXAuth nor the token
    // store can be reached, so the call fails with code 0.
    val context = factory?.provideInstance(Context::class.java)
    if (context == null) {
      onFailure(callback, 0, "context not provided in host")
      return
    }

    val wxauth: WXAuth = WXAuth.getInstance(context!!)

    if (!wxauth.isWxInstalled) {
      // The user sees a toast as well as the page getting a failure, since no authorisation can
      // start without WeChat.
      LuckyCatConfigManager.getInstance()
        .showToast(context!!, context!!.resources.getString(R.string.wx_not_installed_hint))

      Logger.info(LOG_TAG, "Wechat has not been installed")
      onFailure(callback, 0, "Wechat has not been installed")
      return
    }
    val wxTokenStore = WxTokenStore.getInstance(context)
    val accessToken =
      wxTokenStore.accessToken
    val openId = wxTokenStore.openId
    val refreshToken =
      wxTokenStore.refreshToken
    //校验缓存token
    if (!accessToken.isNullOrEmpty() && !openId.isNullOrEmpty() && !refreshToken.isNullOrEmpty()) {
      // Reached only when all three cached values are non-empty; if any is missing the code falls
      // through to the developer's tokens. isTokenValid is given none of these values.
      val validToken: Boolean = WxAuthHelper.isTokenValid()
      if (validToken) {
        Logger.info(LOG_TAG, "cached token valid, return to FE")
        onSuccess(
          callback,
          mutableMapOf("accessToken" to accessToken, "openId" to openId),
          "success"
        )
        return
      } else if (!validToken) {
        // The page's callback is handed over, so refreshTokenForBridge answers the page and this
        // method returns without answering.
        WxAuthHelper.refreshTokenForBridge(refreshToken, this, callback)
        Logger.info(LOG_TAG, "cached token invalid, refresh token")
        return
      }
    }
    val developerTokenMessenger = wxauth.developerTokenMessenger
    // A missing messenger leaves all three values null, so the developer refresh below is skipped.
    val developerAccessToken: String? = developerTokenMessenger?.provideAccessToken()
    val developerRefreshToken: String? = developerTokenMessenger?.provideRefreshToken()
    val developerOpenId: String? = developerTokenMessenger?.provideOpenId()

    if (!developerAccessToken.isNullOrEmpty() && !developerOpenId.isNullOrEmpty() && !developerRefreshToken.isNullOrEmpty()) {
      // The !! holds because the check above proved the value non-empty.
      WxAuthHelper.refreshTokenForBridge(developerRefreshToken!!, this, callback)
      Logger.info(LOG_TAG, "refresh developer token")
      return
    }
    //监听开发者 token 更新广播并请求授权
    // Both the developer's token broadcast and the authorisation answer this call: the first
    // answer goes to the page, a later one is dropped.
    val answerOnce = AnswerOnceCallback(callback)
    // The receiver is registered before the request starts, so a broadcast arriving while
    // authorisation runs still reaches it.
    registerNotifyUpdateReceiver(context, this, answerOnce)
    WxAuthHelper.requestAuthForBridge(this, answerOnce)
    // Only whether each developer value exists is logged, never the values themselves.
    Logger.info(
      LOG_TAG,
      "developer token info is : hasAccessToken = ${!developerAccessToken.isNullOrEmpty()}, " +
          "hasRefreshToken = ${!developerRefreshToken.isNullOrEmpty()}, " +
          "hasOpenId = ${!developerOpenId.isNullOrEmpty()}, requestAuth"
    )
  }

  companion object {

    private const val LOG_TAG = "WXAuth"

    /**
     * 监听开发者的 token 更新广播，并将结果回传给前端
     */
    @JvmStatic
    fun registerNotifyUpdateReceiver(
      ctx: Context,
      method: XCoreBridgeMethod, callback: XBridgeMethod.Callback
    ) {

      // Soft references let the receiver, which stays registered until a broadcast comes, hold the
      // method and callback without keeping them strongly reachable; if they are cleared first,
      // the broadcast is logged and dropped.
      val methodRef = SoftReference(method)
      val callbackRef = SoftReference(callback)

      LocalBroadcastManager.getInstance(ctx).registerReceiver(object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
          Logger.info(
            LOG_TAG,
            "receive developer notify update broadcast, " +
                "methodRef = ${methodRef.get()}, callbackRef = ${callbackRef.get()}"
          )

          // Unregistering first makes the receiver one-shot: even a broadcast that fails the
          // checks below ends the listening.
          LocalBroadcastManager.getInstance(ctx).unregisterReceiver(this)

          if (!checkIntentAndReference(intent, methodRef.get(), callbackRef.get())) {
            Logger.error(
              LOG_TAG,
              "receive developer notify update broadcast, but intent is $intent, " +
                  "methodRef.get is ${methodRef.get()}, callbackRef.get is ${callbackRef.get()}"
            )
            return
          }

          val notifyUpdateResult =
            intent!!.getBooleanExtra("notifyUpdateResultKey", false)
          if (notifyUpdateResult) {
            val bridgeMethod = methodRef.get() ?: return
            val callbackFromRef = callbackRef.get()!!
            val resultMap = mutableMapOf<String, Any>()
            // On success the broadcast must carry accessTokenKey and openIdKey; both are asserted
            // non-null.
            resultMap["accessToken"] = intent.getStringExtra("accessTokenKey")!!
            resultMap["openId"] = intent.getStringExtra("openIdKey")!!
            bridgeMethod.onSuccess(callbackFromRef, resultMap)
          } else {
            val bridgeMethod = methodRef.get() ?: return
            val callbackFromRef = callbackRef.get()!!
            // This failure reports WXAuth.ERR_CODE_DEVELOPER_NOTIFY_UPDATE_FAILED rather than the
            // 0 used by handle's own failures.
            bridgeMethod.onFailure(callbackFromRef, WXAuth.ERR_CODE_DEVELOPER_NOTIFY_UPDATE_FAILED, "failed")
          }
        }
      }, IntentFilter("com.bytedance.action.DEVELOPER_NOTIFY_UPDATE"))
    }

    /**
     * Passes on the first answer only.
     */
    private class AnswerOnceCallback(private val callback: XBridgeMethod.Callback) : XBridgeMethod.Callback {
      /**
       * compareAndSet flips this once; for example, if the broadcast answers first, the later
       * authorisation result finds it true and is dropped, even when the two race on different
       * threads.
       */
      private val answered = AtomicBoolean(false)

      override fun invoke(result: MutableMap<String, Any>?) {
        if (answered.compareAndSet(false, true)) {
          callback.invoke(result)
        }
      }
    }

    /**
     * True when the broadcast and the bridge method and callback it answers are all still there.
     */
    private fun checkIntentAndReference(
      intent: Intent?,
      method: XCoreBridgeMethod?,
      callback: XBridgeMethod.Callback?
    ): Boolean {
      return intent != null && method != null && callback != null
    }

  }
}
