/*
 * Sends a sign-in POST from a background executor, parses the JSON reply and hands the outcome to
 * the caller's callback on the main thread. SignInRequest does the network call and parsing off
 * the main thread, then posts one of three results through the main-looper handler. A malformed
 * reply becomes onLoadFailed with -100, a server error code goes through ErrorNotifyTask, and a
 * success code goes through SignInResultTask, which builds a SigninModel. The posted tasks reach
 * the callback through the request that created them.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject

object SignInManager {
    /**
     * Bound to the main looper, so every callback posted here runs on the main thread, whatever
     * thread ran the request.
     */
    private var handler = Handler(Looper.getMainLooper())

    /**
     * Returns at once; the result arrives later through the callback.
     */
    fun signIn(callback: LoadCallback<SigninModel>) {
        TaskExecutor.execute(SignInRequest(callback))
    }

    private const val BASE_URL = "https://reward-api.csjplatform.com"

    /**
     * Holds the callback so that the tasks it posts can reach it after run has returned.
     */
    private class SignInRequest(val callback: LoadCallback<SigninModel>) : Runnable {
        override fun run() {
            // A request that throws (no network) counts as no response.
            val response = try {
                // Posts an empty JSON object as the body.
                LuckyCatConfigManager.getInstance()
                    .requestPostDefault(
                        20480,
                        "$BASE_URL/luckycat/open/v1/task/done/sign_in",
                        JSONObject()
                    )
            } catch (e: Exception) {
                null
            }
            // A null or empty body fails with -100 before any JSON parsing; so does a body that is
            // not JSON.
            if (response == null || response.content.length <= 0) {
                handler.post {
                    callback.onLoadFailed(-100, "response illegal")
                }
                return
            }
            val dataObject = try {
                JSONObject(response.content)
            } catch (e: JSONException) {
                handler.post { callback.onLoadFailed(-100, "response illegal") }
                return
            }
            val errNoKey = "err_no"
            val errTipsKey = "err_tips"
            // Both keys must be present even for a successful reply; missing either one fails with
            // -100.
            if (!dataObject.has(errNoKey) || !dataObject.has(errTipsKey)) {
                handler.post { callback.onLoadFailed(-100, "response illegal") }
                return
            }
            // With org.json, an err_no that is not numeric reads as 0, so it takes the success
            // branch.
            val errNo = dataObject.optInt(errNoKey)
            // Both 0 and 10012 count as success; errNo is passed on unchanged, so the
            // callback can still tell them apart.
            if (errNo == 0 || errNo == 10012) {
                val dataObj = dataObject.optJSONObject("data")
                val signInDetail = dataObj?.optJSONObject("sign_in_detail")
                // A success code is not enough: both data and its sign_in_detail object must be
                // present, or the request fails with -100.
                if (dataObj == null || signInDetail == null) {
                    handler.post { callback.onLoadFailed(-100, "response illegal") }
                    return
                }
                var displayBtn = dataObj.optString("display_btn")
                if (displayBtn == null) {
                    displayBtn = ""
                }
                var displayTag = dataObj.optString("display_tag")
                if (displayTag == null) {
                    displayTag = ""
                }
                var displayTitleFirst = dataObj.optString("display_title_first")
                if (displayTitleFirst == null) {
                    displayTitleFirst = ""
                }
                var displayTitleSecond = dataObj.optString("display_title_second")
                if (displayTitleSecond == null) {
                    displayTitleSecond = ""
                }
                val dayRewards = ArrayList<DayReward>()
                // A missing today_day reads as 0, and a missing is_ad reads as false.
                val today = signInDetail.optInt("today_day")
                val isAd = signInDetail.optBoolean("is_ad")
                val excitationObj = signInDetail.optJSONObject("excitation_ad_reward")
                // The default of 100 applies only when excitation_ad_reward is absent; if the
                // object exists but lacks reward_amount, optInt gives 0.
                val adAmount = excitationObj?.optInt("reward_amount") ?: 100
                // rit and adTaskKey stay null when the object is absent; SignInResultTask later
                // turns them into 0 and "".
                val rit = excitationObj?.optInt("rit")
                val adTaskKey = excitationObj?.optString("ad_task_key")
                val rewardArray = signInDetail.optJSONArray("day_rewards")
                if (rewardArray != null) {
                    // Keeps the array's order, so index i holds the reward for day i; a missing
                    // array yields an empty list.
                    for (i in 0 until rewardArray.length()) {
                        val dayReward = rewardArray[i] as JSONObject
                        val rewardAmount = dayReward.optInt("reward_amount")
                        dayRewards.add(DayReward(rewardAmount))
                    }
                }
                handler.post(
                    SignInResultTask(
                        rewardNo = errNo,
                        dayList = dayRewards,
                        today = today,
                        showAd = isAd,
                        reward_amount = adAmount,
                        rit = rit,
                        ad_task_key = adTaskKey,
                        displayBtn = displayBtn,
                        displayTag = displayTag,
                        titleFirst = displayTitleFirst,
                        titleSecond = displayTitleSecond,
                        request = this
                    )
                )
                return
            }
            // Any other err_no is passed on with the server's tips text.
            val errorTips = dataObject.optString(errTipsKey)
            handler.post(ErrorNotifyTask(errNo, errorTips, this))
        }

        /**
         * Runs on the main thread and forwards the server's code and tips unchanged.
         */
        private class ErrorNotifyTask(
            private val errorCode: Int,
            private val errorTips: String,
            private val request: SignInRequest
        ) : Runnable {
            override fun run() {
                request.callback.onLoadFailed(errorCode, errorTips)
            }
        }

        /**
         * Carries values parsed on the worker thread; the SigninModel is built only when this runs
         * on the main thread.
         */
        private class SignInResultTask(
            private val rewardNo: Int,
            private val dayList: java.util.ArrayList<DayReward>,
            private val today: Int,
            private val showAd: Boolean,
            private val reward_amount: Int,
            private val rit: Int?,
            private val ad_task_key: String?,
            private val displayBtn: String,
            private val displayTag: String,
            private val titleFirst: String,
            private val titleSecond: String,
            private val request: SignInRequest
        ) : Runnable {
            override fun run() {
                // Null rit and ad_task_key become 0 and "" here, so SigninModel gets non-null
                // values.
                request.callback.onSuccess(
                    SigninModel(
                        rewardNo,
                        dayList,
                        today,
                        showAd,
                        reward_amount,
                        rit ?: 0,
                        ad_task_key ?: "",
                        displayBtn,
                        displayTag,
                        titleFirst,
                        titleSecond
                    )
                )
            }
        }
    }

    /**
     * Holds the same address that SignInRequest builds inline.
     */
    private const val SIGN_IN_URL: String = "$BASE_URL/luckycat/open/v1/task/done/sign_in"
}
