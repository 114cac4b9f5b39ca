/*
 * Drives the treasure task behind the LuckyCat SDK callbacks: checking whether a reward is
 * available and claiming it. checkRewardTreasure runs WidgetEntryTask on RequestExecutor, feeds
 * the response to RedDotManager, and turns cur_time and next_time into a CheckRewardResult whose
 * intent URI may carry ad parameters. goRewardTreasure parses those same keys from its schema;
 * when they name an ad, a rewarded video is shown and its result chooses between
 * TreasureDetailFetcher without a dialog and TreasureTaskClient with a TreasureDoneDialog. Both
 * claim paths send a do_task_done app log event when the model code is 0.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Holds no fields; per-ad state lives in each anonymous ad callback, so separate calls share
 * nothing here.
 */
object TreasureManager {

    const val TAG = "TreasureManager"

    /**
     * Answers the SDK's reward check with exactly one onSuccess or onFail per network result.
     */
    @JvmStatic
    fun checkRewardTreasure(taskKey: String, callback: ICheckRewardCallback) {

        RequestExecutor.execute(
            WidgetEntryTask(
                object :
                    IRequestNetworkCallback {
                    // Red dot update, intent building and the time check all run on this callback,
                    // in that order.
                    override fun onSuccess(data: JSONObject) {
                        // Dispatched before the time check below, so even a response that ends in
                        // onFail still reaches the red dot manager.
                        RedDotManager.getInstance().update(data)
                        val now = data.optLong("cur_time")
                        val next = data.optLong("next_time")
                        // Ad parameters are appended only when treasure_detail has is_ad true and
                        // an ad object.
                        val intentUri = StringBuilder(
                            "intent://get_reward?task_key=treasure"
                        )

                        val treasureDetail = data.optJSONObject("treasure_detail")
                        if (treasureDetail != null) {
                            val isAd = treasureDetail.optBoolean("is_ad", false)
                            if (isAd) {
                                val adJson = treasureDetail.optJSONObject("ad")
                                if (adJson != null) {
                                    val rit = adJson.optInt("rit", 0)
                                    val adTaskKey = adJson.optString("ad_task_key")
                                    intentUri.append("&is_ad=0")
                                        .append("&ad_task_key=$adTaskKey")
                                        .append("&rit=$rit")
                                }
                            }
                        }

                        // optLong yields 0 for a missing key, so an absent or non-positive time
                        // from either field ends in onFail(0, "data empty") even though the intent
                        // was built.
                        if (next <= 0 || now <= 0) {
                            callback.onFail(0, "data empty")
                            Logger.error(TAG, "checkRewardTreasure fail")
                            return
                        }

                        // The result is 1 when next is later than now: now 100 and next 160 give
                        // 1, while next 100 gives 0.
                        val canGetReward = if (next > now) 1 else 0

                        callback.onSuccess(
                            CheckRewardResult(
                                taskKey,
                                canGetReward,
                                intentUri.toString(),
                                JSONObject().apply {
                                    put("cur_time", now)
                                    put("next_time", next)
                                }
                            )
                        )

                        Logger.debug(TAG, "checkRewardTreasure $intentUri")
                    }

                    override fun onFailed(errorCode: Int, errMsg: String) {
                        callback.onFail(errorCode, errMsg)
                        Logger.error(TAG, "checkRewardTreasure fail $errorCode , $errMsg")
                    }
                })
        )
    }

    /**
     * Reports task_done_request, then decides whether a rewarded video must come before the claim.
     */
    fun goRewardTreasure(
        context: Context,
        schema: String,
        callback: IGoRewardCallback
    ) {
        // Sent before the schema is parsed, so even a schema that fails below is reported.
        EventReporter.reportEvent(
            "task_done_request",
            "task_name" to "treasure_task",
            "enter_from" to "go_reward"
        )

        Logger.debug(TAG, "goRewardTreasurePre $schema")

        val uri = Uri.parse(schema)
        try {
            val isAdStr = uri.getQueryParameter("is_ad")
            // A non-numeric rit makes parseInt throw; the catch below only logs, and no method of
            // callback is called.
            val rit = if (!TextUtils.isEmpty(uri.getQueryParameter("rit"))) {
                uri.getQueryParameter("rit")?.let { Integer.parseInt(it) }
            } else {
                0
            }
            val adTaskKey = uri.getQueryParameter("ad_task_key")

            // All three ad parameters must be present and rit nonzero; otherwise the claim goes
            // straight to goRewardWithDetail.
            if (!TextUtils.isEmpty(isAdStr) &&
                rit != 0 &&
                !TextUtils.isEmpty(adTaskKey)
            ) {
                // After the ad, a reward leads to the dialog-free detail fetch, while no reward
                // falls back to goRewardWithDetail.
                startExcitingVideoAd(context, rit.toString(), adTaskKey ?: "") { success ->
                    if (success) {
                        requestTreasureDetail(callback)
                    } else {
                        goRewardWithDetail(context, callback)
                    }
                }
            } else {
                goRewardWithDetail(context, callback)
            }
        } catch (e: Exception) {
            // The exception message is logged at debug level and the flow stops here.
            Logger.debug(e.message)
        }
    }

    private fun startExcitingVideoAd(
        context: Context,
        rit: String,
        adTaskKey: String,
        onResult: (Boolean) -> Unit
    ) {
        // The same object carries ad_rit to the ad call and to requestTaskDone.
        val data = JSONObject()
        data.put("ad_rit", rit)

        LuckyCatConfigManager.getInstance().showRewardVideoAd(
            context,
            rit,
            data,
            "treasure_task",
            object : IRewardVideoAdCallback {
                // Marks that the first verification has already requested the task done, so a
                // repeat does not request it again.
                @Volatile
                private var mHasReward = false

                @Volatile
                private var hasAwardAgain = false

                // Set from the grant callback; it is what onResult reports when the ad closes.
                private var isRewarded = false

                override fun onRewardSuccess(rewardData: RewardData) {
                    when {
                        // Reports false if the grant has not been delivered by the time the close
                        // arrives.
                        rewardData.resultCode == RewardData.RESULT_CODE_CLOSE -> onResult.invoke(isRewarded)

                        rewardData.resultCode == RewardData.RESULT_CODE_VERITY_SUCCESS -> {
                            when {
                                // A verification without award-again requests the task done once;
                                // later ones return early through mHasReward.
                                !rewardData.isAwardAgain -> {
                                    if (mHasReward) {
                                        return
                                    }
                                    TaskRewardHelper.requestTaskDone(
                                        adTaskKey,
                                        data,
                                        false,
                                        object : RewardGrantCallback {
                                            override fun onRewardGranted(reward: RewardMoney) {
                                                Logger.info(TAG, "onSuccess")
                                                isRewarded = true
                                            }

                                            override fun onRewardFailed(errCode: Int, errMsg: String) {
                                                Logger.error(TAG, "onFail $errCode $errMsg")
                                            }
                                        }
                                    )
                                    // Set once the request is issued, not on its result, so a
                                    // failed grant is not requested again.
                                    mHasReward = true
                                }

                                // Award-again verifications only set this flag; none of them
                                // requests a grant, and other result codes are ignored.
                                hasAwardAgain -> {
                                    return
                                }

                                else -> {
                                    hasAwardAgain = true
                                }
                            }
                        }
                    }
                }

                // Any ad failure yields false, which in goRewardTreasure leads to
                // goRewardWithDetail.
                override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
                    Logger.error(TAG, "startExcitingVideoAdV2 error $errorCode, $errorMsg")
                    onResult.invoke(false)
                }
            }
        )
    }

    /**
     * Claims the treasure through TreasureTaskClient and, when the context is a live Activity,
     * hands the callback the times and a TreasureDoneDialog.
     */
    private fun goRewardWithDetail(
        context: Context,
        callback: IGoRewardCallback
    ) {
        TreasureTaskClient.fetchTreasure(object : TreasureRewardCallback {
            override fun onSuccess(
                result: TreasureDetail,
                model: CommonDoneModel
            ) {
                // The context must be an Activity or the cast throws; a destroyed or finishing
                // activity yields null, so neither callback.onSuccess nor the dialog runs.
                WeakReference(context as Activity).get()
                    ?.let {
                        if (it.isDestroyed || it.isFinishing) {
                            return@let null
                        }
                        return@let it
                    }?.let {
                        val dialog = TreasureDoneDialog(it)
                        callback.onSuccess(
                            JSONObject().apply {
                                put("cur_time", result.curTime)
                                put("next_time", result.nextTime)
                            },
                            dialog
                        )
                        // Bound only after the callback has received the dialog.
                        dialog.showWithModel(model)
                    }
                // Runs whether or not the dialog branch ran, so the log event is sent even without
                // a live activity.
                if (model.code == 0) {
                    val data = JSONObject()
                    data.put("task_name", "treasure_task")
                    data.put("source", "client")
                    LuckyCatConfigManager.getInstance().sendAppLogEvent("do_task_done", data)
                }
                Logger.debug(TAG, "goRewardTreasure success")
            }

            // Forwards the failure to the SDK and reports do_task_fail with the same code.
            override fun onFailure(errCode: Int, errMsg: String) {
                callback.onFail(errCode, errMsg)
                EventReporter.reportEvent(
                    "do_task_fail",
                    "task_name" to "treasure_task",
                    "code" to errCode
                )
                Logger.error(TAG, "goRewardTreasure fail $errCode $errMsg")
            }
        })
    }

    /**
     * Used only after a rewarded ad; unlike goRewardWithDetail it shows no dialog.
     */
    private fun requestTreasureDetail(callback: IGoRewardCallback) {
        TreasureDetailFetcher.fetchTreasureDetail(DetailCallback(callback))
    }

    /**
     * Adapts the fetcher's result to IGoRewardCallback, passing the times and a null dialog.
     */
    private class DetailCallback(
        private val callback: IGoRewardCallback
    ) : TreasureRewardCallback {

        override fun onSuccess(
            result: TreasureDetail,
            model: CommonDoneModel
        ) {
            callback.onSuccess(
                JSONObject().apply {
                    put("cur_time", result.curTime)
                    put("next_time", result.nextTime)
                },
                null
            )
            // Same code-0 rule and payload as in goRewardWithDetail.
            if (model.code == 0) {
                val data = JSONObject()
                data.put("task_name", "treasure_task")
                data.put("source", "client")
                LuckyCatConfigManager.getInstance().sendAppLogEvent("do_task_done", data)
            }
            Logger.debug(TAG, "requestTreasureDetail success")
        }

        override fun onFailure(errCode: Int, errMsg: String) {
            callback.onFail(errCode, errMsg)
            Logger.error(TAG, "requestTreasureDetail fail $errCode $errMsg")
        }
    }
}
