/*
 * Fetches the sign-in detail from the reward API and turns the JSON response into a SigninModel
 * for a LoadCallback. fetchSignInDetail hands a SigninDetailTask to RequestExecutor. The task's
 * run() requests, validates and parses the body, then posts either onLoadFailed or a
 * SigninResultTask to mainHandler. Transport and format failures report -100 with "response
 * illegal", while server error codes are passed through with the server's tips.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject

object SigninRepository {

    private const val BASE_URL = "https://reward-api.csjplatform.com"
    private const val SIGN_IN_DETAIL_URL = "$BASE_URL/luckycat/open/v1/task/sign_in_detail"

    /**
     * Bound to the main looper, so every LoadCallback method runs on the main thread.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun fetchSignInDetail(callback: LoadCallback<SigninModel>) {
        RequestExecutor.execute(SigninDetailTask(callback))
    }

    private class SigninDetailTask(private val callback: LoadCallback<SigninModel>) : Runnable {

        override fun run() {
            // A request that throws (no network), a null response, an empty body or one that is not
            // JSON all fail with -100 "response illegal".
            val response = try {
                LuckyCatConfigManager.getInstance().requestGetDefault(20480, SIGN_IN_DETAIL_URL)
            } catch (e: Exception) {
                null
            }

            if (response == null || response.content.isEmpty()) {
                mainHandler.post { callback.onLoadFailed(-100, "response illegal") }
                return
            }

            val json = try {
                JSONObject(response.content)
            } catch (e: JSONException) {
                mainHandler.post { callback.onLoadFailed(-100, "response illegal") }
                return
            }
            // Both err_no and err_tips must be present. A body with only one of them fails as -100
            // rather than as a server error.
            if (!json.has("err_no") || !json.has("err_tips")) {
                mainHandler.post { callback.onLoadFailed(-100, "response illegal") }
                return
            }

            val errNo = json.optInt("err_no")
            val errTips = json.optString("err_tips")

            // err_no 0 and 10012 both go on to parse data. Any other value, for example 5, reaches
            // onLoadFailed(5, err_tips).
            if (errNo != 0 && errNo != 10012) {
                mainHandler.post(SigninErrorTask(errNo, errTips))
                return
            }

            // data is checked only after err_no passes, so an accepted code with no data object
            // fails as -100.
            val dataObj = json.optJSONObject("data")
            if (dataObj == null) {
                mainHandler.post { callback.onLoadFailed(-100, "response illegal") }
                return
            }

            // optString gives empty strings for missing display keys.
            val displayBtn = dataObj.optString("display_btn") ?: ""
            val displayTag = dataObj.optString("display_tag") ?: ""
            val displayTitleFirst = dataObj.optString("display_title_first") ?: ""
            val displayTitleSecond = dataObj.optString("display_title_second") ?: ""

            val rewards = ArrayList<DayReward>()
            // today_day defaults to 0 and is_ad to false when missing.
            val todayDay = dataObj.optInt("today_day")
            val isAd = dataObj.optBoolean("is_ad")

            val adReward = dataObj.optJSONObject("excitation_ad_reward")
            // Without excitation_ad_reward, the amount falls back to 100 and rit and the task key
            // stay null. If the object exists but lacks reward_amount, optInt gives 0 instead.
            val adAmount = adReward?.optInt("reward_amount") ?: 100
            val adRit = adReward?.optInt("rit")
            val adTaskKey = adReward?.optString("ad_task_key")

            val dayRewardsArray = dataObj.optJSONArray("day_rewards")
            if (dayRewardsArray != null) {
                // Entries keep array order, one DayReward per element, and a missing reward_amount
                // is read as 0. A missing day_rewards array yields an empty list.
                for (i in 0 until dayRewardsArray.length()) {
                    rewards.add(DayReward((dayRewardsArray.get(i) as JSONObject).optInt("reward_amount")))
                }
            }

            // errNo is forwarded, so a 10012 response still reaches onSuccess carrying 10012.
            mainHandler.post(SigninResultTask(
                errNo, rewards, todayDay, isAd, adAmount, adRit,
                adTaskKey, displayBtn, displayTag, displayTitleFirst, displayTitleSecond
            ))
        }

        private inner class SigninErrorTask(
            private val rewardNo: Int,
            private val msg: String
        ) : Runnable {
            override fun run() {
                // Runs on the main looper and passes the server's err_no and err_tips through
                // unchanged.
                callback.onLoadFailed(rewardNo, msg)
            }
        }

        private inner class SigninResultTask(
            private val rewardNo: Int,
            private val dayList: ArrayList<DayReward>,
            private val today: Int,
            private val showAd: Boolean,
            private val adAmount: Int,
            private val adRit: Int?,
            private val adTaskKey: String?,
            private val displayBtn: String,
            private val displayTag: String,
            private val displayTitleFirst: String,
            private val displayTitleSecond: String
        ) : Runnable {
            override fun run() {
                // A null rit and task key become 0 and an empty string, so SigninModel always
                // receives non-null values.
                callback.onSuccess(SigninModel(
                    rewardNo, dayList, today, showAd, adAmount,
                    adRit ?: 0, adTaskKey ?: "", displayBtn, displayTag,
                    displayTitleFirst, displayTitleSecond
                ))
            }
        }
    }
}
