/*
 * Runs a cash withdrawal to WeChat and reports exactly one outcome to the caller's
 * WithdrawCallback per path. Control goes from goWithdraw, through login if needed, to a privacy
 * check. From there it goes to goWithdrawAfterLoggedIn, which picks a cached token, a token
 * refresh or a fresh WeChat authorization, and then calls CashWithdrawManager.withdraw. In that
 * last stage the caller's callback is boxed in a shared Ref. The timeout timers, the activity
 * watcher and the token and withdraw listeners all share it. Whichever of them delivers a result
 * through it also clears it, so later arrivals find null and reach the caller no more.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Toast
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData
import android.content.Context
import kotlin.jvm.internal.Ref

/**
 *  WithdrawManager
 *  提现
 */
object WithdrawManager {

    private const val TAG = "WithDrawManager"
    /**
     * Shown as a short toast when token retrieval fails and showFailureToast is set.
     */
    const val WX_AUTH_FAIL_MSG = "微信授权失败"

    /**
     * Only the constant's name is used, as the "enter_from" value of every analytics event.
     */
    enum class EnterFrom {
        RED_PACKET_AUTO, RED_PACKET
    }

    /**
     * WITHDRAW_CANCEL_NOT_LOGIN and WITHDRAW_WX_AUTH_DISAGREE go straight to the caller's
     * callback. The other values are delivered through the shared callback reference.
     */
    enum class WithdrawResult {
        WITHDRAW_CANCEL_NOT_LOGIN,
        WITHDRAW_WX_AUTH_DISAGREE,
        WITHDRAW_WX_NO_INSTALL,
        WITHDRAW_WX_NO_PARAMS,
        WITHDRAW_WX_AUTH_FAIL,
        WITHDRAW_FAIL,
        WITHDRAW_SUCCESS_DIALOG,
        WITHDRAW_TIMEOUT
    }

    interface WithdrawCallback {
        fun onResult(result: WithdrawResult)
    }

    fun goWithdraw(
        activity: Activity, enterFrom: EnterFrom,
        amount: Int, cashTaskKey: String, urlParams: Map<String, String>,
        callback: WithdrawCallback
    ) {
        Logger.d(TAG, "goWithdraw")
        // Both reports run before the login check, so "withdraw_wx_try_start" counts every
        // attempt, including ones that end at login or privacy.
        SecCallbackHolder.reportScene("start_withdraw")
        WithdrawAnalytics.reportWithdrawTryStart(enterFrom)

        // When not logged in, the withdrawal continues only from
        // WithdrawLoginCallback.loginSuccess, after the asynchronous login.
        if (!LuckyCatConfigManager.getInstance().isLoggedIn) {
            LuckyCatConfigManager.getInstance().login(
                activity, "", "",
                WithdrawLoginCallback(
                    activity, enterFrom,
                    amount, cashTaskKey, urlParams, callback
                )
            )
        } else {
            startAuthorizedWithdraw(activity, enterFrom, amount, cashTaskKey, urlParams, callback)
        }

    }

    /**
     * This is a privacy gate. A refusal ends the flow with WITHDRAW_WX_AUTH_DISAGREE before any
     * timer, watcher or analytics start event exists.
     */
    private fun authorizeAndWithdraw(
        context: Activity, enterFrom: EnterFrom,
        amount: Int, cashTaskKey: String, urlParams: Map<String, String>,
        callback: WithdrawCallback
    ) {
        Logger.d(TAG, "goWithDrawAfterAgree")
        PrivacyManager.checkPrivacy(context, object : PrivacyCallback {
            override fun onAgree() {
                Logger.d(TAG, "agree")
                resumeWithdrawAfterLogin(
                    context, enterFrom, amount, cashTaskKey,
                    urlParams, callback
                )
            }

            override fun onDisagree() {
                Logger.d(TAG, "disagree")
                callback.onResult(WithdrawResult.WITHDRAW_WX_AUTH_DISAGREE)
            }
        })
    }

    /**
     * The super call fixes the countdown at 5000 ms with 1000 ms ticks. onTick is empty because
     * only expiry matters.
     */
    private class WithdrawTimeout(
        private val callbackRef: Ref.ObjectRef<WithdrawCallback?>,
        timeoutMillis: Long,
        intervalMillis: Long
    ) : CountDownTimer(5000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            Logger.d(TAG, "goWithdrawAfterLoggedIn timeout")
            // The timeout is delivered only if no other result has cleared the reference. Clearing
            // it afterwards makes a late token or withdraw response report nothing.
            callbackRef.element?.onResult(WithdrawResult.WITHDRAW_TIMEOUT)
            callbackRef.element = null
        }
    }

    /**
     * Carries every withdraw argument across the asynchronous login, so the flow can resume
     * unchanged on success.
     */
    private class WithdrawLoginCallback(
        private val activity: Activity, private val enterFrom: EnterFrom,
        private val amount: Int, private val cashTaskKey: String,
        private val urlParams: Map<String, String>, private val callback: WithdrawCallback
    ) : ILoginCallback {
        override fun loginSuccess() {
            Logger.d(TAG, "login success")
            startAuthorizedWithdraw(
                activity, enterFrom, amount, cashTaskKey, urlParams,
                callback = callback
            )
        }

        override fun loginFailed(errCode: Int, errMsg: String?) {
            Logger.d(TAG, "login fail")
            // errCode and errMsg are dropped; the caller learns only that login did not complete.
            callback.onResult(WithdrawResult.WITHDRAW_CANCEL_NOT_LOGIN)
        }
    }

    private fun startAuthorizedWithdraw(
        activity: Activity, enterFrom: EnterFrom,
        amount: Int, cashTaskKey: String, urlParams: Map<String, String>,
        callback: WithdrawCallback
    ) {
        authorizeAndWithdraw(
            activity, enterFrom, amount, cashTaskKey, urlParams,
            callback = callback
        )
    }

    /**
     * Enters the token stage with showFailureToast fixed to true.
     */
    private fun resumeWithdrawAfterLogin(
        activity: Activity, enterFrom: EnterFrom,
        amount: Int, cashTaskKey: String, urlParams: Map<String, String>,
        callback: WithdrawCallback
    ) {
        goWithdrawAfterLoggedIn(
            activity,
            enterFrom,
            amount,
            cashTaskKey,
            urlParams,
            callback,
            true
        )
    }

    private fun goWithdrawAfterLoggedIn(
        context: Activity, enterFrom: EnterFrom,
        amount: Int, cashTaskKey: String, urlParams: Map<String, String>,
        callback: WithdrawCallback, showFailureToast: Boolean
    ) {
        Logger.d(TAG, "goWithdrawAfterLoggedIn")
        // The callback is boxed so that every listener and timer sees the same slot, and setting
        // it to null in one place silences all the others.
        val withdrawCallback = Ref.ObjectRef<WithdrawCallback?>().apply {
            element = callback
        }
        // This flag is shared with the watcher so that only the first pause of this activity
        // replaces the timer.
        val isPause = Ref.BooleanRef().apply {
            element = false
        }
        // The timer is boxed as well, so the watcher can swap in its 10 s timer. Listeners calling
        // timer.element?.cancel() then stop whichever timer is current.
        val timer = WithdrawTimeout(withdrawCallback, 5000, 1000).let { timeout ->
            Ref.ObjectRef<CountDownTimer?>().apply {
                element = timeout
            }
        }
        timer.element?.start()

        // When this activity pauses, the 5 s timeout is replaced by a 10 s one counted from the
        // pause. The watcher unregisters itself when the activity is destroyed.
        context.application.registerActivityLifecycleCallbacks(
            WithdrawActivityWatcher(
                context, isPause,
                timer, withdrawCallback
            )
        )

        WithdrawAnalytics.reportWithdrawStart(enterFrom)

        // showFailureToast is always true on this path, so both failure kinds also show a toast.
        val withdrawRecordListener = WithdrawRecordListener(enterFrom, withdrawCallback, showFailureToast)
        val wxTokenCallback = WxAuthListener(
            timer, withdrawCallback,
            enterFrom, amount, cashTaskKey, urlParams, withdrawRecordListener, showFailureToast
        )

        // A missing WeChat app ends the flow at once: the timer is stopped, the result is
        // delivered and the reference is cleared.
        if (!WXAuth.getInstance(context).isWxInstalled) {
            Logger.d(TAG, "goWithdrawAfterLoggedIn WITHDRAW_WX_NO_INSTALL")
            timer.element?.cancel()
            withdrawCallback.element?.onResult(WithdrawResult.WITHDRAW_WX_NO_INSTALL)
            withdrawCallback.element = null
            WithdrawAnalytics.reportWxAuthResult(enterFrom, false, "wx_not_installed")
            return
        }


        // The branches are checked in order. A cached access token that WxAuthHelper judges valid
        // is used directly. Otherwise a stored refresh token is tried, then full authorization if
        // a WeChat app id is configured, else WITHDRAW_WX_NO_PARAMS. For example, an expired
        // access token with a saved refresh token takes the second branch.
        if (WxTokenStore.getInstance(context).accessToken != null &&
            WxAuthHelper.isTokenValid()
        ) {
            Logger.d(TAG, "goWithdrawAfterLoggedIn access_token有效")
            // The 5 s timer covers only getting a token, so it stops before the withdraw request.
            // The watcher stays registered, and a later pause of the activity still starts its 10
            // s timeout.
            timer.element?.cancel()
            WithdrawAnalytics.reportWxAuthResult(enterFrom, true, "access_token_valid")
            // openId falls back to an empty string when none is stored.
            CashWithdrawManager.withdraw(
                amount, cashTaskKey,
                WxTokenStore.getInstance(context).openId ?: "",
                WxTokenStore.getInstance(context).accessToken ?: "",
                urlParams = urlParams, callback = withdrawRecordListener
            )
        } else if (!WxTokenStore.getInstance(context).refreshToken.isNullOrEmpty()) {
            // 如果有保存的过期的token，尝试刷新
            Logger.d(TAG, "goWithdrawAfterLoggedIn refresh_token刷新access_token")
            // Both the refresh and the full authorization report through WxAuthListener, which
            // then calls withdraw with the new token.
            WxAuthHelper.refreshTokenWithParams(
                WxTokenStore.getInstance(context).refreshToken ?: "",
                urlParams, wxTokenCallback
            )
        } else if (!WXAuth.getInstance(context).appId.isNullOrEmpty()) {
            // 如果没有token信息，则开始微信登录授权流程
            Logger.d(TAG, "goWithdrawAfterLoggedIn 微信授权获取access_token")
            WxAuthHelper.requestAuth(wxTokenCallback)
        } else {
            // No token and no app id leaves nothing to authorize with, so the flow stops with
            // WITHDRAW_WX_NO_PARAMS.
            Logger.d(TAG, "goWithdrawAfterLoggedIn no_params")
            timer.element?.cancel()
            withdrawCallback.element?.onResult(WithdrawResult.WITHDRAW_WX_NO_PARAMS)
            withdrawCallback.element = null
            WithdrawAnalytics.reportWxAuthResult(enterFrom, false, "no_params")
        }

    }

    /**
     * All fields are nullable, yet pauseHandled is dereferenced with !!, so it must be non-null.
     * goWithdrawAfterLoggedIn always passes non-null values.
     */
    private class WithdrawActivityWatcher(
        private val activity: Activity?,
        private val pauseHandled: Ref.BooleanRef?,
        private val timer: Ref.ObjectRef<CountDownTimer?>?,
        private val withdrawCallback: Ref.ObjectRef<WithdrawCallback?>?
    ) :
        Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            // The comparison with the starting activity means that pauses of any other activity
            // leave the timer alone.
            if (activity == this.activity && !pauseHandled!!.element) {
                pauseHandled.element = true
                Logger.d(TAG, "goWithdrawAfterLoggedIn activity pause, time out = 10")
                timer?.element?.cancel()
                // The new timer is written into the shared box, so token listeners that cancel
                // timer.element stop this 10 s timer rather than the already cancelled 5 s one.
                timer?.element = object : CountDownTimer(10 * 1000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        Logger.d(TAG, "goWithdrawAfterLoggedIn timeout2")
                        // Like the 5 s timer, this one reports only if no result has been
                        // delivered, and then clears the reference.
                        withdrawCallback?.element?.onResult(WithdrawResult.WITHDRAW_TIMEOUT)
                        withdrawCallback?.element = null
                    }
                }
                timer?.element?.start()
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        // Released with the activity that started this withdrawal.
        override fun onActivityDestroyed(activity: Activity) {
            if (activity == this.activity) {
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        }
    }


    /**
     * Handles the outcome of a token refresh or a WeChat authorization. It holds the same shared
     * timer and callback boxes as the rest of the flow.
     */
    private class WxAuthListener(
        private val timer: Ref.ObjectRef<CountDownTimer?>?,
        private val withdrawCallback: Ref.ObjectRef<WithdrawCallback?>?,
        private val enterFrom: EnterFrom,
        private val amount: Int, private val cashTaskKey: String,
        private val urlParams: Map<String, String>,
        private val withdrawRecordListener: WithdrawRecordListener,
        private val showFailureToast: Boolean
    ) : WxAuthHelper.TokenCallback {
        override fun onTokenSuccess(data: WXTokenData) {
            Logger.d(TAG, "goWithdrawAfterLoggedIn wxCallback onSuccess $data")
            // The timer is cancelled before the null check. A null callback means a timeout
            // already answered the caller, so the new token is only logged as "timeout" and no
            // withdrawal is sent.
            timer?.element?.cancel()
            if (withdrawCallback?.element == null) {
                WithdrawAnalytics.reportWxAuthResult(enterFrom, false, "timeout")
                return
            }
            WithdrawAnalytics.reportWxAuthResult(enterFrom, true, "auth_success")
            CashWithdrawManager.withdraw(
                amount, cashTaskKey, data.openId, data.accessToken, urlParams,
                withdrawRecordListener
            )
        }

        override fun onTokenFailure(code: Int, msg: String) {
            Logger.d(TAG, "goWithdrawAfterLoggedIn wxCallback onFailure $code $msg")
            timer?.element?.cancel()
            // The same timeout guard applies here: after a timeout, a failure neither shows a
            // toast nor reports a second result.
            if (withdrawCallback?.element == null) {
                WithdrawAnalytics.reportWxAuthResult(enterFrom, false, "timeout")
                return
            }
            WithdrawAnalytics.reportWxAuthResult(enterFrom, false, "auth_fail")
            if (showFailureToast) {
                Toast.makeText(
                    LuckyCatConfigManager.getInstance().context,
                    WX_AUTH_FAIL_MSG,
                    Toast.LENGTH_SHORT
                ).show()
            }
            withdrawCallback?.element?.onResult(WithdrawResult.WITHDRAW_WX_AUTH_FAIL)
            withdrawCallback?.element = null
        }
    }

    /**
     * Turns the withdraw API response into the final result, reporting code 0 to analytics on
     * success and the server's code on failure.
     */
    private class WithdrawRecordListener(
        private val enterFrom: EnterFrom,
        private val withdrawCallback: Ref.ObjectRef<WithdrawCallback?>?,
        private val showFailureToast: Boolean
    ) :
        CashWithdrawManager.ApiCallback {
        /**
         * recordId is not passed on; the caller receives only WITHDRAW_SUCCESS_DIALOG.
         */
        override fun onSuccess(recordId: String) {
            Logger.d(TAG, "goWithdrawAfterLoggedIn withdrawCallback onSuccess")
            WithdrawAnalytics.reportWithdrawResult(enterFrom, 0)
            withdrawCallback?.element?.onResult(WithdrawResult.WITHDRAW_SUCCESS_DIALOG)
            withdrawCallback?.element = null
        }

        override fun onFailure(code: Int, errMsg: String) {
            Logger.d(
                TAG,
                "goWithdrawAfterLoggedIn withdrawCallback onFail $code, $errMsg"
            )
            WithdrawAnalytics.reportWithdrawResult(enterFrom, code)
            // The server-provided errMsg is shown as is, and only when showFailureToast is set.
            if (showFailureToast) {
                Toast.makeText(
                    LuckyCatConfigManager.getInstance().context,
                    errMsg,
                    Toast.LENGTH_SHORT
                ).show()
            }
            withdrawCallback?.element?.onResult(WithdrawResult.WITHDRAW_FAIL)
            withdrawCallback?.element = null
        }
    }

    @JvmStatic
    fun openWithdrawSchema(context: Context) {
        val builder: SchemaModel.Builder = SchemaModel.Builder()
        builder
            .setPageType(9)
            .setHideBar(true)
            .setHideStatusBar(true)
            .setNeedEncode(false)
        LuckyCatSDK.openSchema(context, builder.build())
    }

}
