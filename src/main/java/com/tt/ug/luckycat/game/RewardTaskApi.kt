/*
 * Reports a red packet popup task as done and turns the server reply into a CommonDoneModel for a
 * RedPacketEventListener. requestTaskDone hands a TaskDoneRequest to TaskExecutor, and its run
 * sends the POST, parses the JSON and posts one listener call to the main looper through
 * mainHandler. That call is onEvent with the full model on success, onEvent with the error pair on
 * a nonzero err_no, and onDismiss otherwise. Each path then reports to
 * RedPacketMonitor.reportRedDoneResult with 0, the error pair, or the default unknown values.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject

object RewardTaskApi {
    private const val BASE_URL = LuckyCatConstants.rewardApiHost
    private const val TASK_DONE_URL = BASE_URL + "/luckycat/open/v1/task/done/redpack_popup"

    /**
     * Main-looper handler; listener calls go through it so they run on the main thread.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun requestTaskDone(urlParams: Map<String, String>, callback: RedPacketEventListener) {
        TaskExecutor.execute(TaskDoneRequest(urlParams, callback))
    }


    private class TaskDoneRequest internal constructor(private val urlParams: Map<String, String>, private val callback: RedPacketEventListener) : Runnable {

        override fun run() {
            // POSTs an empty JSON body; all inputs go into the query string built from urlParams.
            // A request that throws (no network), an absent or empty response, content that is not
            // JSON, one lacking either err_no or err_tips, or a success without data, falls
            // through to onDismiss and a -1 "unknown" report.
            val response = try {
                LuckyCatConfigManager.getInstance().requestPostDefault(20480, UrlUtils.appendParams(TASK_DONE_URL, urlParams), JSONObject())
            } catch (e: Exception) {
                null
            }
            if (null != response && response.content.isNotEmpty()) {
                val jsonObject = try {
                    JSONObject(response.content)
                } catch (e: JSONException) {
                    JSONObject()
                }
                if (jsonObject.has("err_no") && jsonObject.has("err_tips")) {
                    val errNo = jsonObject.optInt("err_no")
                    val errTips = jsonObject.optString("err_tips")
                    // Only 0 counts as success and leads to reading data; any other value,
                    // negative ones included, goes to the error branch.
                    if (errNo == 0) {
                        val data = jsonObject.optJSONObject("data")
                        if (null != data) {
                            // The reward_* fields come from data itself, while the ad-related
                            // values below come from its nested ad object.
                            val rewardNo = data.optInt("reward_no")
                            val rewardTips = data.optString("reward_tips")
                            val rewardType = data.optString("reward_type")
                            val rewardAmount = data.optInt("reward_amount")
                            val isAd = data.optBoolean("is_ad")

                            val ad = data.optJSONObject("ad")
                            // Without an ad object, amount is 100, rit becomes 0 and adTaskKey is
                            // empty in the model; with ad present but amount missing, optInt gives
                            // 0 instead of 100.
                            val amount = ad?.optInt("amount") ?: 100
                            val rit = ad?.optInt("rit")
                            val adTaskKey = ad?.optString("ad_task_key")
                            // These are var because a non-empty withdraw title may replace them
                            // below.
                            var displayBtn = ad?.optString("display_btn") ?: ""
                            var displayTag = ad?.optString("display_tag") ?: ""
                            // The two titles are read from data, not from ad, so they are kept
                            // when the ad object is missing.
                            val displayTitleFirst = data.optString("display_title_first") ?: ""
                            val displayTitleSecond = data.optString("display_title_second") ?: ""


                            val btm = data.optJSONObject("btm")
                            val btmDisplayBtn = btm?.optString("display_btn") ?: ""
                            val btmSchema = btm?.optString("schema") ?: ""

                            val withdraw = data.optJSONObject("withdraw")
                            val withdrawDisplayTitle = withdraw?.optString("display_title") ?: ""
                            // 有提现标题时用它替换广告按钮文案，并清空广告标签
                            if (withdrawDisplayTitle.isNotEmpty()) {
                                displayBtn = withdrawDisplayTitle
                                displayTag = ""
                            }
                            // The withdraw display_btn is kept in its own model field and does not
                            // affect displayBtn.
                            val withdrawDisplayBtn = withdraw?.optString("display_btn") ?: ""

                            val takeCash = data.optJSONObject("take_cash")
                            // When take_cash is absent, the task key is empty and the cash amount
                            // is 0.
                            val takeCashTaskKey = takeCash?.optString(("task_key")) ?: ""
                            val takeCashAmount = takeCash?.optInt("cash_amount") ?: 0

                            mainHandler.post {
                                // Arguments are positional, so their order must match
                                // CommonDoneModel's parameters; rit and adTaskKey are unwrapped
                                // here with defaults of 0 and empty.
                                callback.onEvent(
                                    CommonDoneModel(
                                        rewardNo,
                                        rewardTips ,
                                        rewardType ,
                                        rewardAmount,
                                        isAd,
                                        amount,
                                        rit ?: 0,
                                        adTaskKey ?: "",
                                        displayBtn,
                                        displayTag,
                                        displayTitleFirst,
                                        displayTitleSecond,

                                        btmDisplayBtn,
                                        btmSchema,

                                        withdrawDisplayBtn,
                                        takeCashTaskKey,
                                        takeCashAmount,
                                    )
                                )
                            }
                            // The listener call is posted first, but this report runs on
                            // TaskExecutor's thread at once and may come before it.
                            RedPacketMonitor.reportRedDoneResult(0, "")
                            return
                        }
                    } else {
                        // On the error path the listener gets only err_no and err_tips, and the
                        // same pair is reported.
                        mainHandler.post { callback.onEvent(CommonDoneModel(errNo, errTips)) }
                        RedPacketMonitor.reportRedDoneResult(errNo, errTips)
                        return
                    }
                }
            }
            mainHandler.post { callback.onDismiss() }
            RedPacketMonitor.reportRedDoneResult(RedPacketMonitor.DEFAULT_CODE, RedPacketMonitor.UNKNOWN_VALUE)
        }
    }
}
