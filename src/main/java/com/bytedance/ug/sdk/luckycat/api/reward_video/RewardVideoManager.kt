/*
 * Runs a rewarded-video flow for a task key through two entry points. checkRewardVideo looks up
 * the ad slot id for the task and returns a jump URL that carries both the task key and that id,
 * the same two values startRewardVideo takes. startRewardVideo shows the ad through
 * LuckyCatConfigManager and, on each verified reward event, calls getReward. getReward posts an
 * excitation request, asks the host for the expected reward through provideExpectReward, and then
 * marks the one-time task done through CustomTaskManager. Every outcome of one ad show, including
 * failures from any nested step, is reported to the single IGoRewardCallback passed in.
 */
package com.bytedance.ug.sdk.luckycat.api.reward_video

import android.content.Context
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskExtraCallback
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskInfoCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.custom_task.AutoRewardResult
import com.bytedance.ug.sdk.luckycat.api.custom_task.CustomTaskManager
import com.bytedance.ug.sdk.luckycat.api.custom_task.IUpdateOneTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskStatus
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import com.tt.ug.luckycat.game.ExcitationCallbackTask
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.RequestExecutor
import com.tt.ug.luckycat.game.RitConfig
import com.tt.ug.luckycat.game.ExcitationData
import org.json.JSONObject

object RewardVideoManager {

    const val TAG = "RewardVideoManager"

    /**
     * Reports through callback only: it calls onSuccess with a jump URL when a non-empty rit id
     * comes back, and onFail otherwise.
     */
    fun checkRewardVideo(taskKey: String, callback: ICheckRewardCallback) {
        RitConfig.fetchRitId(taskKey, object : ITaskInfoCallback {
            override fun onSuccess(ritId: String) {
                // TextUtils.isEmpty is true for both null and "", so either value ends in the
                // 90002 failure branch rather than a URL with an empty rit_id.
                if (!TextUtils.isEmpty(ritId)) {
                    val jumpUrl =
                        "intent://start_reward_video?task_key=${taskKey}&rit_id=$ritId"
                    callback.onSuccess(CheckRewardResult(taskKey, 0, jumpUrl, null))
                } else {
                    callback.onFail(
                        90002,
                        "get rit error: rit is empty"
                    )
                }

            }

            // The lookup's own error code is passed through unchanged; only the message gets a
            // prefix.
            override fun onFailed(errorCode: Int, errorMsg: String?) {
                callback.onFail(
                    errorCode,
                    "get rit error: $errorMsg"
                )
            }
        })
    }

    fun startRewardVideo(
        context: Context,
        taskKey: String,
        ritId: String,
        callback: IGoRewardCallback
    ) {
        // This one object is passed both to the ad display and to every getReward call from this
        // show, so all of them share the same instance.
        val extra = JSONObject()
        LuckyCatConfigManager.getInstance().showRewardVideoAd(context, ritId, extra,"reward_api", object : IRewardVideoAdCallback {
            // Each flag covers one kind of reward event, so one ad show makes at most one main
            // request and one repeat request. A flag is set only after getReward returns, so a
            // later duplicate event of the same kind returns early.
            @Volatile
            var isAward = false
            @Volatile
            var isAwardAgain = false

            // The host hears every result code through onRewardEvent, including codes that are not
            // verified and therefore trigger no request.
            override fun onRewardSuccess(rewardData: RewardData) {
                callback.onRewardEvent(rewardData.resultCode)
                if(rewardData.resultCode != RewardData.RESULT_CODE_VERITY_SUCCESS) return
                // isAwardAgain chooses which guard flag applies and is also passed on as isSubRit,
                // which ends up in the TaskExtra sent for this reward.
                if (rewardData.isAwardAgain) {
                    if (isAwardAgain) return
                    getReward(taskKey, extra, rewardData.isAwardAgain, callback)
                    isAwardAgain = true
                } else {
                    if (isAward) return
                    getReward(taskKey, extra, rewardData.isAwardAgain, callback)
                    isAward = true
                }
            }

            // The message combines errorMsg and sdkErrorCode, so both appear in text even though
            // only errorCode is passed as the code.
            override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
                callback.onFail(
                    errorCode,
                    "start reward video error: $errorMsg $sdkErrorCode"
                )
            }
        })
    }

    /**
     * Called only from startRewardVideo after a verified reward event.
     */
    private fun getReward(taskKey:String, extra: JSONObject, isSubRit: Boolean, callback: IGoRewardCallback) {
        Logger.debug(TAG, "getReward start")
        // The reward request runs through RequestExecutor; its results, success or failure,
        // come back to the same IGoRewardCallback given to startRewardVideo.
        RequestExecutor.execute(
            ExcitationCallbackTask(
                taskKey,
                extra,
                object : ExcitationCallbackTask.ExcitationCallback {
                    override fun onSuccess(data: ExcitationData) {
                        // The third argument is fixed at 0. The rit and rewardType values come
                        // from the server response, not from the ritId passed to startRewardVideo.
                        val taskExtra = TaskExtra(
                            TaskExtra.CALLBACK_REWARD_TYPE_CPM,
                            data.cpm,
                            0,
                            data.rit,
                            data.rewardType,
                            isSubRit
                        )
                        // Only type 1 goes on to mark the task done; type 0 is not a task this
                        // API completes, so the host hears of it as a failure; other values fall
                        // through with nothing done.
                        when (data.customRewardType) {
                            ExcitationData.CUSTOM_REWARD_TYPE_AUTO -> {
                                Logger.error(TAG, "getReward error customRewardType CUSTOM_REWARD_TYPE_AUTO")
                                callback.onFail(-1, "getReward error customRewardType CUSTOM_REWARD_TYPE_AUTO")
                            }
                            ExcitationData.CUSTOM_REWARD_TYPE_NONAUTO -> {
                                // The host sees the proposed TaskExtra under the key "cpm" and
                                // answers with the TaskExtra to use through setTaskExtra.
                                val map = HashMap<String, TaskExtra>()
                                map["cpm"] = taskExtra
                                callback.provideExpectReward(map, object : ITaskExtraCallback {
                                    override fun setTaskExtra(taskExtra: TaskExtra) {
                                        taskExtra.let {
                                            // isSubRit is written onto the object the host
                                            // returns, so the repeat-reward flag for this event
                                            // holds no matter what the host set.
                                            it.isSubRit = isSubRit
                                            Logger.debug(TAG, "updateOneTimeTaskDone start")
                                            // The task is marked done only if the host calls
                                            // setTaskExtra. If it never does, the callback
                                            // receives neither onSuccess nor onFail from this
                                            // branch.
                                            CustomTaskManager.updateOneTimeTaskDone(
                                                taskKey,
                                                false,
                                                object : IUpdateOneTimeTaskCallback {
                                                    override fun onSuccess(
                                                        taskStatus: TaskStatus,
                                                        autoRewardResult: AutoRewardResult
                                                    ) {
                                                        // Success needs both a success flag and a non-null
                                                        // taskReward. A successful result without a
                                                        // taskReward is reported to the host as a failure.
                                                        if (autoRewardResult.isSuccess && autoRewardResult.taskReward != null) {
                                                            val obj = JSONObject()
                                                            obj.put(
                                                                "reward_type",
                                                                autoRewardResult.taskReward.rewardType
                                                            )
                                                            obj.put(
                                                                "reward_amount",
                                                                autoRewardResult.taskReward.rewardAmount
                                                            )
                                                            // The host receives only reward_type and
                                                            // reward_amount, with null as the second argument.
                                                            callback.onSuccess(obj, null)
                                                            Logger.debug(
                                                                TAG,
                                                                "updateOneTimeTaskDone onSuccess $obj"
                                                            )
                                                        } else {
                                                            // The message is the code followed directly by
                                                            // serverMsg. For example, code 5 and serverMsg
                                                            // "done" give "5done".
                                                            callback.onFail(
                                                                autoRewardResult.code,
                                                                "${autoRewardResult.code}${autoRewardResult.serverMsg}"
                                                            )
                                                        }
                                                    }

                                                    override fun onFailed(
                                                        errCode: Int,
                                                        errMsg: String
                                                    ) {
                                                        callback.onFail(
                                                            errCode,
                                                            "updateOneTimeTaskDone error: $errMsg"
                                                        )
                                                    }

                                                },
                                                1,
                                                it
                                            )
                                        }
                                    }
                                })
                                // This log runs as soon as provideExpectReward returns, whether or
                                // not the host has called setTaskExtra yet.
                                Logger.debug(TAG, "getReward customRewardType CUSTOM_REWARD_TYPE_NONAUTO")
                            }
                        }
                    }

                    // A failure of the excitation request itself stops the flow here, so no
                    // TaskExtra is offered to the host and no task update is made.
                    override fun onFailed(errorCode: Int, errorMsg: String?) {
                        callback.onFail(
                            errorCode,
                            "get reward error: $errorMsg"
                        )
                    }
                }
            )
        )
    }

}
