/*
 * Opens a treasure on the reward server and reports the outcome to a TreasureRewardCallback.
 * fetchTreasure hands a FetchRunnable to TaskExecutor, which sends the POST, reads the JSON reply
 * and posts one result back through mainHandler, so the callback runs on the main looper. A
 * success goes through SuccessRunnable and a server error through FailureRunnable. Local problems
 * go through lambdas with code -1 or -2. Every branch of FetchRunnable.run posts exactly one
 * callback call.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import org.json.JSONException
import org.json.JSONObject

object TreasureTaskClient {

    private const val BASE_URL = LuckyCatConstants.rewardApiHost
    /**
     * Full endpoint for completing the treasure task, fixed at compile time from the reward host.
     */
    private const val TREASURE_DONE_URL = "$BASE_URL/luckycat/open/v1/task/done/treasure_task"

    /**
     * Bound to the main looper, so every result reaches the callback on the main thread, whichever
     * thread ran the request.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Returns at once; the result arrives later through callback.
     */
    @JvmStatic
    fun fetchTreasure(callback: TreasureRewardCallback) {
        TaskExecutor.execute(FetchRunnable(callback))
    }

    /**
     * Keeps the callback so the success and failure runnables can reach it through their fetch
     * reference.
     */
    private class FetchRunnable(val callback: TreasureRewardCallback) : Runnable {
        override fun run() {
            // The body is an empty JSON object. A request that throws (no network), a null reply,
            // empty content or content that is not JSON ends in the -1 "unknown" failure.
            val response: NetResponse? = try {
                LuckyCatConfigManager.getInstance().requestPostDefault(
                        20480, TREASURE_DONE_URL, JSONObject())
            } catch (e: Exception) {
                null
            }
            if (response != null && response.content.isNotEmpty()) {
                val jsonObject = try {
                    JSONObject(response.content)
                } catch (e: JSONException) {
                    JSONObject()
                }
                // Both keys must be present even on success; if either is missing the reply counts
                // as unknown (-1).
                if (jsonObject.has("err_no")
                        && jsonObject.has("err_tips")
                ) {
                    val errNo = jsonObject.optInt("err_no")
                    val errTips = jsonObject.optString("err_tips")
                    // A nonzero err_no reaches the callback unchanged with err_tips, e.g.
                    // {"err_no":1001,"err_tips":"limit"} gives onFailure(1001, "limit").
                    if (errNo == 0) {
                        val data = jsonObject.optJSONObject("data")
                        if (data != null) {
                            val rewardType = data.optString("reward_type")
                            val rewardAmount = data.optInt("reward_amount")
                            val isAd = data.optBoolean("is_ad")
                            val ad = data.optJSONObject("ad")
                            // Without an ad object, adAmount falls back to 100 and the other ad
                            // fields to 0 or empty; an ad object lacking amount gives 0 instead.
                            val adAmount = ad?.optInt("amount") ?: 100
                            val adRit = ad?.optInt("rit") ?: 0
                            val adTaskKey = ad?.optString("ad_task_key") ?: ""
                            val displayBtn = ad?.optString("display_btn") ?: ""
                            val displayTag = ad?.optString("display_tag") ?: ""
                            // The two titles come from data itself, not from the ad object.
                            val displayTitleFirst = data.optString("display_title_first") ?: ""
                            val displayTitleSecond = data.optString("display_title_second") ?: ""
                            // A missing treasure_detail leaves both times at 0. Example: data
                            // {"reward_amount":50} gives rewardAmount 50, empty rewardType, isAd
                            // false, adAmount 100 and both times 0.
                            val curTime: Long = data.optJSONObject("treasure_detail")
                                    ?.optLong("CurTime") ?: 0L
                            val nextTime: Long = data.optJSONObject("treasure_detail")
                                    ?.optLong("NextTime") ?: 0L
                            mainHandler.post(
                                    SuccessRunnable(
                                            curTime,
                                            nextTime,
                                            rewardType,
                                            rewardAmount,
                                            isAd,
                                            adAmount,
                                            adRit,
                                            adTaskKey,
                                            displayBtn,
                                            displayTag,
                                            displayTitleFirst,
                                            displayTitleSecond,
                                            this))
                        } else {
                            // err_no was 0 but the reply had no data object.
                            mainHandler.post { callback.onFailure(-2, "data empty") }
                        }
                    } else {
                        mainHandler.post(FailureRunnable(errNo, errTips, this))
                    }
                } else {
                    mainHandler.post { callback.onFailure(-1, "unknown") }
                }
            } else {
                mainHandler.post { callback.onFailure(-1, "unknown") }
            }
        }
    }

    /**
     * Carries the parsed fields to the main thread and turns them into the callback's two
     * arguments.
     */
    private class SuccessRunnable(
            private val curTime: Long,
            private val nextTime: Long,
            private val rewardType: String,
            private val rewardAmount: Int,
            private val isAd: Boolean,
            private val adAmount: Int,
            private val adRit: Int,
            private val adTaskKey: String,
            private val displayBtn: String,
            private val displayTag: String,
            private val displayTitleFirst: String,
            private val displayTitleSecond: String,
            private val fetch: FetchRunnable) : Runnable {
        override fun run() {
            // The done model is always built with 0 and "success" first, whatever err_tips the
            // server sent.
            fetch.callback.onSuccess(TreasureDetail(curTime, nextTime),
                    CommonDoneModel(
                            0,
                            "success",
                            rewardType,
                            rewardAmount,
                            isAd,
                            adAmount,
                            adRit,
                            adTaskKey,
                            displayBtn,
                            displayTag,
                            displayTitleFirst,
                            displayTitleSecond))
        }

    }

    /**
     * Delivers the server's own err_no and err_tips on the main thread.
     */
    private class FailureRunnable(private val code: Int, private val tips: String, private val fetch: FetchRunnable) : Runnable {
        override fun run() {
            fetch.callback.onFailure(code, tips)
        }

    }
}
