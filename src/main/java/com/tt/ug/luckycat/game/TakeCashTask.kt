/*
 * Runs one cash withdrawal request as a Runnable: it posts the JSON body to the take-cash
 * endpoint, with params appended to the URL, and reports the outcome to an ApiCallback. The
 * response is read for err_no, err_tips and a record id. Every callback call is posted through
 * CashWithdrawManager.mainHandler instead of being made on the thread that runs run(). The two
 * inner Runnables carry either the record id or an error code and message to that handler.
 */
package com.tt.ug.luckycat.game

import org.json.JSONException
import org.json.JSONObject

class TakeCashTask(
    private val params: Map<String, String>?,
    private val body: JSONObject?,
    private val callback: CashWithdrawManager.ApiCallback
) : Runnable {

    override fun run() {
        // Responses that are null or have empty content never reach the callback. A request that
        // throws (no network) or a body that is not JSON fails as an unknown error.
        val netResponse = try {
            LuckyCatConfigManager.getInstance().requestPostDefault(20480, UrlUtils.appendParams(LuckyCatConstants.rewardApiHost + "/luckycat/open/v1/take_cash/take_cash", params), body)
        } catch (e: Exception) {
            CashWithdrawManager.mainHandler.post(PostErrorRunnable(-1, "未知错误"))
            return
        }

        netResponse?.let { responseNonNull ->
            responseNonNull.content.
                takeIf { it.isNotEmpty() }?.
                let {
                    val json = try {
                        responseNonNull.content?.let { JSONObject(it) }
                    } catch (e: JSONException) {
                        CashWithdrawManager.mainHandler.post(PostErrorRunnable(-1, "未知错误"))
                        return
                    }.takeIf { it?.let { it.has("err_no") && it.has("err_tips") } == true }
                    json?.let { jsonNonNull ->
                        val errCode = jsonNonNull.optInt("err_no")
                        val errMsg = jsonNonNull.optString("err_tips")
                        // optString gives an empty string when the key is missing, and a missing
                        // data object makes recordId null; the check below treats both as failure.
                        val recordId = jsonNonNull.optJSONObject("data")?.optString("take_cash_record_id")


                        if (errCode == 0) {
                            // A successful response without a record id is still reported as a failure
                            if (recordId.isNullOrEmpty()) {
                                CashWithdrawManager.mainHandler.post(Runnable {
                                    callback.onFailure(-1, "未知错误")
                                })
                            } else {
                                CashWithdrawManager.mainHandler.post(PostSuccessRunnable(recordId))
                            }
                        } else {
                            // The server's own values pass through, so
                            // {"err_no":1001,"err_tips":"x"} ends in onFailure(1001, "x").
                            CashWithdrawManager.mainHandler.post(PostErrorRunnable(errCode, errMsg))
                        }
                    }
                }
        }
    }


    internal inner class PostSuccessRunnable(private val recordId: String) : Runnable {

        override fun run() {
            callback.onSuccess(recordId)
        }
    }

    internal inner class PostErrorRunnable(private val code: Int, private val errMsg: String) : Runnable {
        override fun run() {
            callback.onFailure(code, errMsg)
        }
    }
}
