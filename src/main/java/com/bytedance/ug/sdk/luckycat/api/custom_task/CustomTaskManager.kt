/*
 * Drives custom reward tasks of two kinds: one-time tasks, which count steps toward a target, and
 * multi-time tasks, which accumulate progress. Each update first queries the task's current state
 * through CustomTaskApi. If the task is already done, the update goes straight to
 * handleAutoGetReward. Otherwise it posts a report runnable to RequestExecutor and hands the
 * reported state to handleAutoGetReward. The caller's callback is reached only at the end of that
 * chain or on the first failure, and every stage sends an analytics event, bracketed by an update
 * start event and an update end event.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import com.bytedance.ug.sdk.luckycat.api.model.TaskReward
import com.tt.ug.luckycat.game.CustomTaskApi
import com.tt.ug.luckycat.game.CustomTaskApi.ReportMultiTimeRunnable
import com.tt.ug.luckycat.game.CustomTaskApi.ReportOneTimeRunnable
import com.tt.ug.luckycat.game.EventReporter
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.LuckyCatSdk
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.RequestExecutor
import com.tt.ug.luckycat.game.SecCallbackHolder
import org.json.JSONObject

object CustomTaskManager {

    private const val TAG = "CustomTaskManager"

    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Receives the outcome of handleAutoGetReward. In each path shown, the model passed back is
     * the same object that was handed in, which is why callers can cast it back to TaskStatus or
     * TaskProgress.
     */
    interface IAutoRewardCallback {
        fun onResult(autoRewardResult: AutoRewardResult, updatedTaskModel: CustomTaskModel)
    }

    /**
     * Values for the task_type field of the start event. logTaskUpdateStart also compares against
     * them to decide whether update_step or progress is reported.
     */
    private const val TASK_TYPE_ONE_TIME_TASK = "one_time_task"
    private const val TASK_TYPE_MULTI_TIME_TASK = "multi_time_task"

    /**
     * 查询单次领取类型任务的当前状态
     */
    fun getOneTimeTaskStatus(taskKey: String, callback: IOneTimeTaskCallback) {
        // Measured with elapsedRealtime, so the query duration logged below is not affected by
        // wall-clock changes.
        val startTime = SystemClock.elapsedRealtime()
        CustomTaskApi.queryOneTimeTask(taskKey, object : IOneTimeTaskCallback {
            override fun onSuccess(taskStatus: TaskStatus) {
                // The caller is notified before the query event is sent, so the event goes out
                // after whatever the callback does, unless that callback throws.
                callback.onSuccess(taskStatus)
                logTaskUpdateStepQuery(taskKey, 0, null, SystemClock.elapsedRealtime() - startTime)
            }

            override fun onFailed(errCode: Int, errMsg: String) {
                callback.onFailed(errCode, errMsg)
                logTaskUpdateStepQuery(
                    taskKey,
                    errCode,
                    errMsg,
                    SystemClock.elapsedRealtime() - startTime
                )
            }
        })
    }

    /**
     * 设置单次领取类型任务为完成状态
     */
    fun updateOneTimeTaskDone(
        taskKey: String,
        showToast: Boolean,
        callback: IUpdateOneTimeTaskCallback,
        step: Int = 1,
        taskExtra: TaskExtra
    ) {
        // The start event is logged first, and the wrapper below logs the end event on both
        // success and failure, so each finished update yields one start and one end event.
        logTaskUpdateStart(taskKey, TASK_TYPE_ONE_TIME_TASK, step, 0, showToast, taskExtra)

        // Only the one-time path reports this scene; updateMultiTimeTask does not.
        SecCallbackHolder.reportScene("custom_task_complete")

        updateOneTimeTaskDoneSelf(taskKey, showToast, object : IUpdateOneTimeTaskCallback {
            override fun onSuccess(taskStatus: TaskStatus, autoRewardResult: AutoRewardResult) {
                callback.onSuccess(taskStatus, autoRewardResult)
                logTaskUpdateEnd(taskKey)
            }

            override fun onFailed(errCode: Int, errMsg: String) {
                callback.onFailed(errCode, errMsg)
                logTaskUpdateEnd(taskKey)
            }

        }, step, taskExtra)
    }

    /**
     * Holds the update logic without the start and end events: query, then either claim an
     * existing reward or report a new step, then claim. A query failure goes straight to the
     * caller with no step-report event.
     */
    private fun updateOneTimeTaskDoneSelf(
        taskKey: String,
        showToast: Boolean,
        callback: IUpdateOneTimeTaskCallback,
        step: Int = 1,
        taskExtra: TaskExtra
    ) {
        getOneTimeTaskStatus(taskKey, object : IOneTimeTaskCallback {
            override fun onSuccess(taskStatusOld: TaskStatus) {
                // 1. 检查是否需要自动领取奖励
                if (taskStatusOld.statusCode != TaskStatus.TASK_STATUS_UNDONE) {
                    // Any status other than undone skips reporting, so no step is ever added to a
                    // finished task.
                    Logger.debug(TAG, "already done")
                    handleAutoGetReward(taskStatusOld, object : IAutoRewardCallback {
                        override fun onResult(
                            autoRewardResult: AutoRewardResult,
                            updatedTaskModel: CustomTaskModel
                        ) {
                            // Code -1 means the task is not an auto-reward task. When such a task
                            // is done but unclaimed and showToast is set, the user is told to
                            // claim the coins on the task home page instead.
                            if (autoRewardResult.code == -1
                                && taskStatusOld.statusCode == TaskStatus.TASK_STATUS_DONE_BUT_UNRECEIVED
                                && showToast
                            ) {
                                Toast.makeText(
                                    LuckyCatConfigManager.getInstance().context,
                                    "已完成，请到任务首页领取金币",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            // The cast holds because handleAutoGetReward passes back the
                            // TaskStatus it was given.
                            callback.onSuccess(updatedTaskModel as TaskStatus, autoRewardResult)
                        }
                    })
                    return
                }

                // 2. 上报新的任务进度
                val current = (taskStatusOld.current + step).coerceAtMost(taskStatusOld.target)

                val startTime = SystemClock.elapsedRealtime()
                val reportCallback = object : IOneTimeTaskCallback {
                    override fun onSuccess(taskStatus: TaskStatus) {
                        // The complete event fires only when this report moved the task out of the
                        // undone state.
                        if (
                            (taskStatus.statusCode == TaskStatus.TASK_STATUS_DONE_BUT_UNRECEIVED
                                    || taskStatus.statusCode == TaskStatus.TASK_STATUS_RECEIVED)
                            && taskStatusOld.statusCode == TaskStatus.TASK_STATUS_UNDONE
                        ) {
                            logTaskComplete(taskKey)
                        }

                        logUpdateStepReportOneTime(
                            taskKey,
                            0,
                            taskStatus,
                            null,
                            SystemClock.elapsedRealtime() - startTime
                        )

                        // The auto-claim uses the freshly reported status rather than the old one,
                        // so a task finished by this step can be claimed in the same call.
                        handleAutoGetReward(taskStatus, object : IAutoRewardCallback {
                            override fun onResult(
                                autoRewardResult: AutoRewardResult,
                                updatedTaskModel: CustomTaskModel
                            ) {
                                // Same toast rule as the already-done branch, tested here on the
                                // new status.
                                if (autoRewardResult.code == -1
                                    && taskStatus.statusCode == TaskStatus.TASK_STATUS_DONE_BUT_UNRECEIVED
                                    && showToast
                                ) {
                                    Toast.makeText(
                                        LuckyCatConfigManager.getInstance().context,
                                        "已完成，请到任务首页领取金币",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                callback.onSuccess(updatedTaskModel as TaskStatus, autoRewardResult)
                            }
                        })
                    }

                    override fun onFailed(errCode: Int, errMsg: String) {
                        // The failure reaches the caller first, and no reward claim is attempted
                        // after a failed report.
                        callback.onFailed(errCode, errMsg)
                        logUpdateStepReportOneTime(
                            taskKey,
                            errCode,
                            null,
                            errMsg,
                            SystemClock.elapsedRealtime() - startTime
                        )
                    }
                }
                // A nonzero callbackRewardType needs a tokenExtra. Without one the call fails with
                // -102 before anything is posted. The failure goes through reportCallback, so the
                // step-report failure event is still logged.
                if (taskExtra.callbackRewardType != TaskExtra.CALLBACK_REWARD_TYPE_NONE
                    && taskExtra.tokenExtra == null) {
                    reportCallback.onFailed(-102, "empty token")
                    return
                }
                // current is an absolute count capped at target, not a delta: with current 2, step
                // 3 and target 4, the sum 5 is cut to 4.
                val reportRunnable = ReportOneTimeRunnable(taskKey, current, taskExtra, reportCallback)
                // The report runs later on the main thread, and its outcome arrives through
                // reportCallback.
                RequestExecutor.post(reportRunnable)
            }

            override fun onFailed(errCode: Int, errMsg: String) {
                callback.onFailed(errCode, errMsg)
            }
        })
    }

    /**
     * 查询多次累积类型任务的当前进度和该进度对应的奖励
     */
    fun getMultiTimeTaskProgress(taskKey: String, callback: IMultiTimeTaskCallback) {
        val startTime = SystemClock.elapsedRealtime()
        // Mirrors getOneTimeTaskStatus for multi-time tasks. It forwards the result, then logs a
        // query event with code 0 on success or with the error code and message on failure.
        CustomTaskApi.queryMultiTimeTask(taskKey, object : IMultiTimeTaskCallback {
            override fun onSuccess(taskProgress: TaskProgress) {
                callback.onSuccess(taskProgress)
                logTaskUpdateStepQuery(taskKey, 0, null, SystemClock.elapsedRealtime() - startTime)
            }

            override fun onFailed(errCode: Int, errMsg: String) {
                callback.onFailed(errCode, errMsg)
                logTaskUpdateStepQuery(
                    taskKey,
                    errCode,
                    errMsg,
                    SystemClock.elapsedRealtime() - startTime
                )
            }
        })
    }

    /**
     * 上报任务进度数据
     */
    fun updateMultiTimeTask(
        taskKey: String,
        showToast: Boolean,
        progressValue: Int,
        callback: IUpdateMultiTimeTaskCallback,
        taskExtra: TaskExtra = TaskExtra(0,0,0,"")
    ) {
        // update_step is passed as 0 here because logTaskUpdateStart reports it only for one-time
        // tasks.
        logTaskUpdateStart(
            taskKey,
            TASK_TYPE_MULTI_TIME_TASK,
            0,
            progressValue,
            showToast,
            taskExtra
        )
        updateMultiTimeTaskSelf(
            taskKey,
            showToast,
            progressValue,
            object : IUpdateMultiTimeTaskCallback {
                override fun onSuccess(taskProgress: TaskProgress, autoRewardResult: AutoRewardResult) {
                    callback.onSuccess(taskProgress, autoRewardResult)
                    logTaskUpdateEnd(taskKey)
                }

                override fun onFailed(errCode: Int, errMsg: String) {
                    callback.onFailed(errCode, errMsg)
                    logTaskUpdateEnd(taskKey)
                }
            },
            taskExtra
        )
    }

    /**
     * Unlike the one-time path, nothing is capped and no scene is reported. progressValue goes to
     * ReportMultiTimeRunnable unchanged.
     */
    private fun updateMultiTimeTaskSelf(
        taskKey: String,
        showToast: Boolean,
        progressValue: Int,
        callback: IUpdateMultiTimeTaskCallback,
        taskExtra: TaskExtra = TaskExtra(0,0,0,"")
    ) {
        getMultiTimeTaskProgress(taskKey, object : IMultiTimeTaskCallback {
            override fun onSuccess(taskProgressOld: TaskProgress) {
                // A task flagged done is not reported again; only a pending reward is claimed.
                if (taskProgressOld.isTaskDone) {
                    Logger.debug(TAG, "already done")
                    handleAutoGetReward(taskProgressOld, object : IAutoRewardCallback {
                        override fun onResult(
                            autoRewardResult: AutoRewardResult,
                            updatedTaskModel: CustomTaskModel
                        ) {
                            // The toast test here is rewardUnreceivedCount above zero, since a
                            // multi-time task may hold several unclaimed rewards.
                            if (autoRewardResult.code == -1
                                && taskProgressOld.rewardUnreceivedCount > 0
                                && showToast
                            ) {
                                Toast.makeText(
                                    LuckyCatConfigManager.getInstance().context,
                                    "已完成，请到任务首页领取金币",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            callback.onSuccess(updatedTaskModel as TaskProgress, autoRewardResult)
                        }
                    })
                    return
                }

                // 上报进度
                val startTime = SystemClock.elapsedRealtime()
                val reportCallback = object : IMultiTimeTaskCallback {
                    override fun onSuccess(taskProgress: TaskProgress) {
                        // Logs one complete event per reward that became unclaimed during this
                        // report. An old count of 1 and a new count of 3 give a difference of 2
                        // and two events; a zero or negative difference logs nothing.
                        var difference = taskProgress.rewardUnreceivedCount - taskProgressOld.rewardUnreceivedCount
                        if (difference > 0) {
                            for (i in 0 until difference) {
                                logTaskComplete(taskKey)
                            }
                        }
                        logUpdateStepReportMultiTime(
                            taskKey,
                            0,
                            taskProgress,
                            null,
                            SystemClock.elapsedRealtime() - startTime
                        )
                        handleAutoGetReward(taskProgress, object : IAutoRewardCallback {
                            override fun onResult(
                                autoRewardResult: AutoRewardResult,
                                updatedTaskModel: CustomTaskModel
                            ) {
                                if (autoRewardResult.code == -1
                                    && taskProgress.rewardUnreceivedCount > 0
                                    && showToast
                                ) {
                                    Toast.makeText(
                                        LuckyCatConfigManager.getInstance().context,
                                        "已完成，请到任务首页领取金币",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                callback.onSuccess(updatedTaskModel as TaskProgress, autoRewardResult)
                            }
                        })
                    }

                    override fun onFailed(errCode: Int, errMsg: String) {
                        callback.onFailed(errCode, errMsg)
                        logUpdateStepReportMultiTime(
                            taskKey,
                            errCode,
                            null,
                            errMsg,
                            SystemClock.elapsedRealtime() - startTime
                        )
                    }
                }
                // Same token check as the one-time path, applied before anything is posted.
                if (taskExtra.callbackRewardType != TaskExtra.CALLBACK_REWARD_TYPE_NONE
                    && taskExtra.tokenExtra == null) {
                    reportCallback.onFailed(-102, "empty token")
                    return
                }
                val reportRunnable = ReportMultiTimeRunnable(taskKey, progressValue, taskExtra, reportCallback)
                RequestExecutor.post(reportRunnable)
            }

            override fun onFailed(errCode: Int, errMsg: String) {
                callback.onFailed(errCode, errMsg)
            }
        })
    }

    /**
     * Sent once for a one-time task, or once per newly unclaimed reward of a multi-time task,
     * before any claim is made.
     */
    internal fun logTaskComplete(taskKey: String) {
        val jsonExtension = JSONObject()
        jsonExtension.put("task_name", taskKey)
        LuckyCatConfigManager.getInstance().sendAppLogEvent(
            "customize_task_complete",
            jsonExtension
        )
        Logger.debug(TAG, "logTaskComplete")
    }

    /**
     * Sent only after a successful claim in handleAutoGetReward.
     */
    internal fun logTaskDone(taskKey: String) {
        val jsonExtension = JSONObject()
        jsonExtension.put("task_name", taskKey)
        LuckyCatConfigManager.getInstance().sendAppLogEvent(
            "do_task_done",
            jsonExtension
        )
        Logger.debug(TAG, "logTaskDone")
    }

    /**
     * Goes through EventReporter rather than sendAppLogEvent, unlike the two events above.
     */
    internal fun logTaskFail(taskKey: String, code: Int) {
        EventReporter.reportEvent("do_task_fail", "task_name" to taskKey, "code" to code)
    }

    /**
     * Claims a reward when possible and calls back with a local result code: -1 for not
     * auto-reward, -2 for nothing to receive, -3 for a failed claim and 0 for a claimed reward.
     */
    internal fun handleAutoGetReward(task: CustomTaskModel, callback: IAutoRewardCallback) {
        if (!task.isAutoReward) {
            Logger.debug(TAG, "无法自动领奖 该任务不是自动领奖类型")
            // This check runs before canReceiveReward, so a non-auto-reward task reports -1 even
            // when rewards are waiting. The callers' toast logic relies on that -1.
            callback.onResult(AutoRewardResult(false, -1, null, 0, ""), task)
            return
        }
        if (!task.canReceiveReward()) {
            Logger.debug(TAG, "无法自动领奖 该任务无可领取奖励")
            callback.onResult(AutoRewardResult(false, -2, null, 0, ""), task)
            return
        }
        // 向Server领取该任务奖励
        val startTime = SystemClock.elapsedRealtime()
        // In both branches the server's code and msg are kept in the result, next to the local
        // code 0 or -3.
        CustomTaskApi.claimReward(task.taskKey) { isSuccess, code, msg, data ->
            if (isSuccess && data != null) {
                logTaskDone(task.taskKey)
                // Mutates the model before the callback, so the object passed back already shows
                // the received state.
                task.updateStatusWhenReceived()
                // Missing fields fall back to the defaults of optInt and optString instead of
                // throwing.
                val amount = data.optInt("reward_amount")
                val rewardType = data.optString("reward_type")
                val taskReward = TaskReward(task.taskKey, rewardType, amount)

                logUpdateStepReward(
                    task.taskKey,
                    0,
                    taskReward,
                    null,
                    SystemClock.elapsedRealtime() - startTime
                )
                val result = AutoRewardResult(true, 0, taskReward, code, msg)
                callback.onResult(result, task)
                // Reward listeners are notified only after the caller's callback has run.
                LuckyCatSdk.getInstance().notifyRewardChange(true, null)
            } else {

                logUpdateStepReward(task.taskKey, code, null, msg, SystemClock.elapsedRealtime() - startTime)
                val result = AutoRewardResult(false, -3, null, code, msg)
                callback.onResult(result, task)
                // Logged after the callback, carrying the server's code.
                logTaskFail(task.taskKey, code)
            }
        }
    }

    /**
     * Sends the start event with fields that do not apply to the task type set to zero. For
     * example, a multi-time update with progress 5 sends update_step 0 and progress 5.
     */
    private fun logTaskUpdateStart(
        taskKey: String,
        taskType: String,
        updateStep: Int,
        progress: Int,
        showToast: Boolean,
        taskExtra: TaskExtra
    ){
        EventReporter.reportEvent(
            "customize_task_update_start",
            "task_name" to taskKey,
            "task_type" to taskType,
            "update_step" to if(taskType == TASK_TYPE_ONE_TIME_TASK) updateStep else 0,
            "progress" to if(taskType == TASK_TYPE_MULTI_TIME_TASK) progress else 0,
            "show_toast" to showToast,
            "extra_reward_type" to taskExtra.rewardType,
            "extra_reward_amount" to taskExtra.amount
        )
    }

    /**
     * Shared by both task types; msg is null on success.
     */
    internal fun logTaskUpdateStepQuery(taskKey: String,
                                        code: Int,
                                        msg: String?,
                                        duration: Long){
        EventReporter.reportEvent("customize_task_update_step_query",
            "task_name" to taskKey,
            "code" to code,
            "msg" to msg,
            "duration" to duration)
    }

    /**
     * Sent once per public update call, after the caller's callback, whatever the outcome.
     */
    internal fun logTaskUpdateEnd(taskKey: String){
        EventReporter.reportEvent("customize_task_update_end",
            "task_name" to taskKey)
    }

    /**
     * On failure taskProgress is null, so all of its fields go out as null, and only code, msg and
     * duration carry values.
     */
    internal fun logUpdateStepReportMultiTime(taskKey: String,
                                     code: Int,
                                     taskProgress: TaskProgress?,
                                     msg: String?,
                                     duration: Long) {
        EventReporter.reportEvent("customize_task_update_step_report",
            "task_name" to taskKey,
            "code" to code,
            "reward_type" to taskProgress?.rewardType,
            "receive_method" to taskProgress?.receiveMethod,
            "step_count_total" to taskProgress?.totalStepCount,
            "step_count_done" to taskProgress?.countDone,
            "step_count_received" to taskProgress?.rewardReceivedCount,
            "progress" to taskProgress?.progressValue,
            "reward_amount_total" to taskProgress?.rewardAmountTotal,
            "reward_amount_can_receive" to taskProgress?.rewardCanReceive,
            "reward_amount_received" to taskProgress?.rewardReceivedValue,
            "msg" to msg,
            "duration" to duration)
    }

    /**
     * Fits a one-time status into the step-report schema of multi-time tasks. target fills both
     * totals and current fills both done and progress. reward_amount_can_receive is 1 only for
     * done but unreceived, so with a null status on failure it is 0 while the other task fields
     * are null.
     */
    internal fun logUpdateStepReportOneTime(taskKey: String,
                                                    code: Int,
                                                    taskStatus: TaskStatus?,
                                                    msg: String?,
                                                    duration: Long) {
        EventReporter.reportEvent(
            "customize_task_update_step_report",
            "task_name" to taskKey,
            "code" to code,
            "reward_type" to taskStatus?.rewardType,
            "receive_method" to taskStatus?.receiveMethod,
            "step_count_total" to taskStatus?.target,
            "step_count_done" to taskStatus?.current,
            "step_count_received" to taskStatus?.stepCountReceived,
            "progress" to taskStatus?.current,
            "reward_amount_total" to taskStatus?.target,
            "reward_amount_can_receive" to if (taskStatus?.statusCode == TaskStatus.TASK_STATUS_DONE_BUT_UNRECEIVED) 1 else 0,
            "reward_amount_received" to taskStatus?.stepCountReceived,
            "msg" to msg,
            "duration" to duration
        )
    }

    /**
     * reward_amount_can_receive carries the claimed amount here. On failure the reward is null, so
     * only code, msg and duration are meaningful.
     */
    internal fun logUpdateStepReward(taskKey: String, code: Int, taskReward: TaskReward?, msg: String?, duration: Long) {
        EventReporter.reportEvent("customize_task_update_step_reward",
            "task_name" to taskKey,
            "code" to code,
            "reward_type" to taskReward?.rewardType,
            "reward_amount_can_receive" to taskReward?.rewardAmount,
            "msg" to msg,
            "duration" to duration)
    }
}
