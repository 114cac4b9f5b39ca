/*
 * Builds the request body of a cash withdrawal to WeChat and passes it, with the caller's query
 * parameters and callback, to TaskExecutor as a TakeCashTask. mainHandler is created once on the
 * main looper and is shared by every withdrawal.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/**
 * Withdraws cash to the user's WeChat account (take_cash/take_cash) once a WeChat token is at
 * hand. The request runs on TaskExecutor; TakeCashTask posts its result through mainHandler.
 */
object CashWithdrawManager {
    /** take_cash_type of a withdrawal to WeChat. */
    private const val TAKE_CASH_TYPE_WEIXIN = 1

    /**
     * Bound to the main looper when the object is first used, so a Runnable posted to it runs on
     * the UI thread whichever thread posts it.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * @param amount      the amount in cents
     * @param cashTaskKey the take-cash task (withdraw tier) to use
     * @param urlParams   added to the request's query
     */
    fun withdraw(
        amount: Int,
        cashTaskKey: String,
        openId: String,
        accessToken: String,
        urlParams: Map<String, String>,
        callback: ApiCallback
    ) {
        // The keys are the server's field names, and amount goes out unchanged, in cents. openId
        // is sent as the account and the token as access_token.
        val body = JSONObject()
        body.put("task_key", cashTaskKey)
        body.put("cash_amount", amount)
        body.put("take_cash_type", TAKE_CASH_TYPE_WEIXIN)
        body.put("account", openId)
        body.put("access_token", accessToken)
        TaskExecutor.execute(TakeCashTask(urlParams, body, callback))
    }

    interface ApiCallback {
        /**
         * Gets the id of the withdrawal record that the request created.
         */
        fun onSuccess(recordId: String)

        fun onFailure(code: Int, errMsg: String)
    }
}
