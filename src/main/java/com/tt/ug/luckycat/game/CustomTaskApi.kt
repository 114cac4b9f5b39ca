/*
 * Sends custom-task progress reports, progress queries and reward claims as JSON POSTs, and turns
 * the answers into callback results. Each public entry point wraps its arguments in a Runnable and
 * hands it to TaskExecutor. The runnable builds the request body and posts it through postOrNull.
 * It then checks the answer with jsonOrNull and the err_no/err_tips envelope, and shapes the data
 * with parseProgress, parseStatus or the reward_no check. Every outcome a runnable produces is
 * posted to mainHandler, so callbacks run on the main looper rather than on the executing thread.
 * Only the report paths add reward fields through fillTaskExtra, and one-time and multi-time tasks
 * share each endpoint, differing only in which parser builds the result.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.api.custom_task.IMultiTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.IOneTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskProgress
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskStatus
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskStep
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reports and queries custom task progress and claims task rewards.
 * Results are delivered on the main thread.
 */
object CustomTaskApi {

    /**
     * Tag for the errors fillTaskExtra logs when a reward amount or cpm is missing.
     */
    private const val LOG_TAG = "CustomTaskApi"
    private const val BASE_URL = LuckyCatConstants.rewardApiHost
    /**
     * All three endpoints hang off one host, and one-time and multi-time tasks use the same URL
     * for reporting and the same URL for querying.
     */
    private const val REPORT_PROGRESS_URL = "${BASE_URL}/luckycat/open/v1/custom/report_progress"
    private const val QUERY_PROGRESS_URL = "${BASE_URL}/luckycat/open/v1/custom/query_progress"
    private const val GET_REWARD_URL = "${BASE_URL}/luckycat/open/v1/custom/get_reward"
    private const val ILLEGAL_RESPONSE_MSG = "response illegal"
    /**
     * Code handed to onFailed or the claim lambda for every local validation failure: a thrown
     * request, empty content, non-JSON content, missing envelope keys, missing data or unparsable
     * data; server errors pass their own err_no instead.
     */
    private const val ERR_ILLEGAL_RESPONSE = -100
    private const val ERR_RESERVED_101 = -101
    /**
     * Returned by the report methods when a reward callback type is set but tokenExtra is missing;
     * no request is sent in that case.
     */
    private const val ERR_EMPTY_TOKEN = -102

    /**
     * Main-looper handler through which every runnable delivers its result, so callbacks may touch
     * UI state directly.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    /**
     * Report one-time task progress.
     *
     * @param taskKey Task ID
     * @param callback[IOneTimeTaskCallback] Callback receiving the reported progress or the error.
     * @param stepValue Reporting progress
     */
    fun reportOneTimeTask(
        taskKey: String,
        callback: IOneTimeTaskCallback,
        stepValue: Int,
        taskExtra: TaskExtra,
    ) {
        // A callback reward type other than NONE requires a token; the failure is reported at once
        // on the calling thread, not through mainHandler, and nothing is queued.
        if (taskExtra.callbackRewardType != TaskExtra.CALLBACK_REWARD_TYPE_NONE && taskExtra.tokenExtra == null) {
            callback.onFailed(ERR_EMPTY_TOKEN, "empty token")
            return
        }
        // The network call happens inside the runnable on TaskExecutor, so this method returns
        // before any result arrives.
        TaskExecutor.execute(ReportOneTimeRunnable(taskKey, stepValue, taskExtra, callback))
    }

    /**
     * Report cumulative task progress.
     *
     * @param taskKey Task ID
     * @param callback[IMultiTimeTaskCallback] Callback receiving the reported progress or the error.
     * @param stepValue Reporting progress
     */
    fun reportMultiTimeTask(
        taskKey: String,
        stepValue: Int,
        callback: IMultiTimeTaskCallback?,
        taskExtra: TaskExtra,
    ) {
        // Same token rule as the one-time report; with a null callback the failure is simply
        // dropped.
        if (taskExtra.callbackRewardType != TaskExtra.CALLBACK_REWARD_TYPE_NONE && taskExtra.tokenExtra == null) {
            callback?.onFailed(ERR_EMPTY_TOKEN, "empty token")
            return
        }
        // A null callback still sends the report; only the result is discarded.
        TaskExecutor.execute(ReportMultiTimeRunnable(taskKey, stepValue, taskExtra, callback))
    }

    /**
     * Query one-time task progress.
     *
     * @param taskKey Task ID
     * @param callback[IOneTimeTaskCallback] Callback receiving the queried progress or the error.
     */
    @JvmStatic
    fun queryOneTimeTask(taskKey: String, callback: IOneTimeTaskCallback) {
        // Queries carry only task_key; no TaskExtra fields are sent.
        TaskExecutor.execute(QueryOneTimeRunnable(taskKey, callback))
    }

    /**
     * Query cumulative task progress.
     *
     * @param taskKey Task ID
     * @param callback[IMultiTimeTaskCallback] Callback receiving the queried progress or the error.
     */
    @JvmStatic
    fun queryMultiTimeTask(taskKey: String, callback: IMultiTimeTaskCallback?) {
        TaskExecutor.execute(QueryMultiTimeRunnable(taskKey, callback))
    }

    /**
     * Collect reward.
     *
     * @param taskKey Task ID
     * @param callback
     * true: Successfully collected
     * err_no: Error Code
     * err_tips: Error Message
     * result: Success callback is data returned by API.
     */
    @JvmStatic
    fun claimReward(
        taskKey: String,
        callback: (success: Boolean, err_no: Int, err_tips: String?, result: JSONObject?) -> Unit
    ) {
        // The lambda's first argument is true only when both the envelope err_no and the reward_no
        // inside data are 0.
        TaskExecutor.execute(RewardClaimRunnable(taskKey, callback))
    }

    /**
     * Posts step_value plus the TaskExtra fields to the report endpoint and answers with the
     * one-time TaskStatus that parseStatus builds from the returned data.
     */
    internal class ReportOneTimeRunnable(
        private val taskKey: String,
        private val stepValue: Int,
        private val extra: TaskExtra,
        private val callback: IOneTimeTaskCallback
    ) : Runnable {

        override fun run() {
            val requestJson = JSONObject().apply {
                put("task_key", taskKey)
                put("step_value", stepValue)
                fillTaskExtra(this, extra)
            }
            // A thrown request and an empty body both end here as ERR_ILLEGAL_RESPONSE; the return
            // inside run leaves run() itself, because run is inline.
            val response =
                postOrNull(REPORT_PROGRESS_URL, requestJson)
                    ?.takeIf { it.content.isNotEmpty() } ?: run {
                    mainHandler.post {
                        callback.onFailed(ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_MSG)
                    }
                    return
                }
            // The answer must parse as JSON and carry both err_no and err_tips, otherwise it is
            // treated like no answer at all.
            val responseJson =
                jsonOrNull(response.content)?.takeIf { it.has("err_no") && it.has("err_tips") }
                    ?: run {
                        mainHandler.post { callback.onFailed(ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_MSG) }
                        return
                    }

            // Only err_no 0 goes on to parsing; any other code is forwarded to onFailed together
            // with err_tips as the server sent them.
            if (responseJson.optInt("err_no") == 0) {
                val data = responseJson.optJSONObject("data") ?: run {
                    mainHandler.post {
                        callback.onFailed(
                            ERR_ILLEGAL_RESPONSE,
                            ILLEGAL_RESPONSE_MSG
                        )
                    }
                    return
                }
                // parseStatus returns null when data lacks step_value or has no reward_steps, and
                // that is reported as an illegal answer even though err_no was 0.
                val progress = parseStatus(data, taskKey) ?: run {
                    mainHandler.post {
                        callback.onFailed(
                            ERR_ILLEGAL_RESPONSE,
                            ILLEGAL_RESPONSE_MSG
                        )
                    }
                    return
                }
                mainHandler.post { callback.onSuccess(progress) }
            } else mainHandler.post {
                callback.onFailed(responseJson.optInt("err_no"), responseJson.optString("err_tips"))
            }
        }
    }

    /**
     * Same flow as ReportOneTimeRunnable, but the data is parsed into the cumulative TaskProgress.
     * The callback may be null, in which case the request still runs and every result is
     * discarded.
     */
    internal class ReportMultiTimeRunnable(
        private val taskKey: String,
        private val stepValue: Int,
        private val extra: TaskExtra,
        private val callback: IMultiTimeTaskCallback?
    ) : Runnable {

        override fun run() {
            val requestJson = JSONObject().apply {
                put("task_key", taskKey)
                put("step_value", stepValue)
                fillTaskExtra(this, extra)
            }
            val response =
                postOrNull(REPORT_PROGRESS_URL, requestJson)
                    ?.takeIf { it.content.isNotEmpty() } ?: run {
                    mainHandler.post {
                        callback?.onFailed(
                            ERR_ILLEGAL_RESPONSE,
                            ILLEGAL_RESPONSE_MSG
                        )
                    }
                    return
                }
            val responseJson =
                jsonOrNull(response.content)?.takeIf { it.has("err_no") && it.has("err_tips") }
                    ?: run {
                        mainHandler.post {
                            callback?.onFailed(
                                ERR_ILLEGAL_RESPONSE,
                                ILLEGAL_RESPONSE_MSG
                            )
                        }
                        return
                    }

            if (responseJson.optInt("err_no") == 0) {
                val data = responseJson.optJSONObject("data") ?: run {
                    mainHandler.post { callback?.onFailed(ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_MSG) }
                    return
                }
                // parseProgress keeps the full sorted step list and the per-status counts and sums
                // that the multi-time callback receives.
                val progress = parseProgress(data, taskKey) ?: run {
                    mainHandler.post {
                        callback?.onFailed(
                            ERR_ILLEGAL_RESPONSE,
                            ILLEGAL_RESPONSE_MSG
                        )
                    }
                    return
                }
                mainHandler.post { callback?.onSuccess(progress) }
            } else mainHandler.post {
                callback?.onFailed(responseJson.optInt("err_no"), responseJson.optString("err_tips"))
            }
        }
    }

    /**
     * Reads current progress without reporting any; the body holds only task_key, and the answer
     * is checked and parsed exactly as in a one-time report.
     */
    private class QueryOneTimeRunnable(
        private val taskKey: String,
        private val callback: IOneTimeTaskCallback
    ) : Runnable {

        override fun run() {
            val requestJson = JSONObject().apply {
                put("task_key", taskKey)
            }
            val response =
                postOrNull(QUERY_PROGRESS_URL, requestJson)
                    ?.takeIf { it.content.isNotEmpty() } ?: run {
                    mainHandler.post {
                        callback.onFailed(ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_MSG)
                    }
                    return
                }
            val responseJson =
                jsonOrNull(response.content)?.takeIf { it.has("err_no") && it.has("err_tips") }
                    ?: run {
                        mainHandler.post { callback.onFailed(ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_MSG) }
                        return
                    }

            if (responseJson.optInt("err_no") == 0) {
                val data = responseJson.optJSONObject("data") ?: run {
                    mainHandler.post { callback.onFailed(ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_MSG) }
                    return
                }
                val progress = parseStatus(data, taskKey) ?: run {
                    mainHandler.post {
                        callback.onFailed(
                            ERR_ILLEGAL_RESPONSE,
                            ILLEGAL_RESPONSE_MSG
                        )
                    }
                    return
                }
                mainHandler.post { callback.onSuccess(progress) }
            } else mainHandler.post {
                callback.onFailed(responseJson.optInt("err_no"), responseJson.optString("err_tips"))
            }
        }
    }

    /**
     * Query counterpart of ReportMultiTimeRunnable: same endpoint as QueryOneTimeRunnable, but the
     * cumulative parser.
     */
    private class QueryMultiTimeRunnable(
        private val taskKey: String,
        private val callback: IMultiTimeTaskCallback?
    ) : Runnable {

        override fun run() {
            val requestJson = JSONObject().apply {
                put("task_key", taskKey)
            }
            val response =
                postOrNull(QUERY_PROGRESS_URL, requestJson)
                    ?.takeIf { it.content.isNotEmpty() } ?: run {
                    mainHandler.post {
                        callback?.onFailed(ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_MSG)
                    }
                    return
                }
            val responseJson =
                jsonOrNull(response.content)?.takeIf { it.has("err_no") && it.has("err_tips") }
                    ?: run {
                        mainHandler.post {
                            callback?.onFailed(
                                ERR_ILLEGAL_RESPONSE,
                                ILLEGAL_RESPONSE_MSG
                            )
                        }
                        return
                    }

            if (responseJson.optInt("err_no") == 0) {
                val data = responseJson.optJSONObject("data") ?: run {
                    mainHandler.post { callback?.onFailed(ERR_ILLEGAL_RESPONSE, ILLEGAL_RESPONSE_MSG) }
                    return
                }
                val progress = parseProgress(data, taskKey) ?: run {
                    mainHandler.post {
                        callback?.onFailed(
                            ERR_ILLEGAL_RESPONSE,
                            ILLEGAL_RESPONSE_MSG
                        )
                    }
                    return
                }
                mainHandler.post { callback?.onSuccess(progress) }
            } else mainHandler.post {
                callback?.onFailed(responseJson.optInt("err_no"), responseJson.optString("err_tips"))
            }
        }
    }

    /**
     * Claims the reward for taskKey; success depends on two codes, the envelope's err_no and the
     * reward_no inside data.
     */
    private class RewardClaimRunnable(
        private val taskKey: String,
        private val callback: (success: Boolean, err_no: Int, err_tips: String?, result: JSONObject?) -> Unit
    ) : Runnable {

        override fun run() {
            val requestJson = JSONObject().apply {
                put("task_key", taskKey)
            }
            val response =
                postOrNull(GET_REWARD_URL, requestJson)
                    ?.takeIf { it.content.isNotEmpty() } ?: run {
                    mainHandler.post {
                        callback.invoke(
                            false,
                            ERR_ILLEGAL_RESPONSE,
                            ILLEGAL_RESPONSE_MSG,
                            null
                        )
                    }
                    return
                }
            val responseJson =
                jsonOrNull(response.content)?.takeIf { it.has("err_no") && it.has("err_tips") }
                    ?: run {
                        mainHandler.post {
                            callback.invoke(
                                false,
                                ERR_ILLEGAL_RESPONSE,
                                ILLEGAL_RESPONSE_MSG,
                                null
                            )
                        }
                        return
                    }

            if (responseJson.optInt("err_no") == 0) {
                val data = responseJson.optJSONObject("data") ?: run {
                    mainHandler.post {
                        callback.invoke(
                            false,
                            ERR_ILLEGAL_RESPONSE,
                            ILLEGAL_RESPONSE_MSG,
                            null
                        )
                    }
                    return
                }
                // A missing reward_no counts as 0. For example, err_no 0 with data {reward_no: 5}
                // gives callback(false, 5, null, null), while data {reward_no: 0} gives
                // callback(true, 0, null, data), handing the whole data object to the caller.
                val rewardNo = data.optInt("reward_no")
                // 不为0则无法领取
                if (rewardNo != 0) mainHandler.post { callback.invoke(false, rewardNo, null, null) }
                else mainHandler.post { callback.invoke(true, 0, null, data) }
            } else mainHandler.post {
                callback.invoke(
                    false,
                    responseJson.optInt("err_no"),
                    responseJson.optString("err_tips"),
                    null
                )
            }
        }
    }

    /**
     * The transport's answer, or null when the request throws (no connection), which the
     * runnables report as ERR_ILLEGAL_RESPONSE like an empty answer.
     */
    private fun postOrNull(url: String, requestJson: JSONObject): NetResponse? = try {
        // Any Exception is caught here, not only connection failures, so an error thrown inside
        // the transport also reaches the caller as ERR_ILLEGAL_RESPONSE.
        LuckyCatConfigManager.getInstance().requestPostDefault(20480, url, requestJson)
    } catch (e: Exception) {
        null
    }

    /**
     * The content as JSON, or null when it is not JSON (an error page), which the runnables report
     * as ERR_ILLEGAL_RESPONSE like an answer without err_no and err_tips.
     */
    private fun jsonOrNull(content: String): JSONObject? = try {
        // Only JSONException is caught; the callers have already rejected empty content before
        // calling this.
        JSONObject(content)
    } catch (e: JSONException) {
        null
    }

    /**
     * Adds the reward-related fields of extra to a report body. The amount and cpm checks only
     * log, and the request is still sent with the values as given. Fields tied to one reward type
     * are filled with neutral values for the other types, so every report carries
     * callback_reward_type, mcp, mrd, reward_type and mrit.
     */
    private fun fillTaskExtra(requestJson: JSONObject, extra: TaskExtra) {
        when (extra.callbackRewardType) {
            // 1. 当实时奖励类型为1时，需要传入实时奖励金额
            TaskExtra.CALLBACK_REWARD_TYPE_GOLD -> {
                if (extra.amount <= 0) Logger.error(LOG_TAG, "必须传入数额")
            }
            // 2. 当实时奖励类型为2时，需要传入cpm
            TaskExtra.CALLBACK_REWARD_TYPE_CPM -> {
                if (extra.cpm <= 0) Logger.error(LOG_TAG, "必须传入cpm")
            }
            else -> {}
        }
        requestJson.put("callback_reward_type", extra.callbackRewardType)
        // mcp carries the cpm as an encrypted hex string only for the CPM type, and every other
        // type sends an empty string; the cpm's toString form is what gets encrypted.
        requestJson.put(
            "mcp", if (extra.callbackRewardType == TaskExtra.CALLBACK_REWARD_TYPE_CPM) AesHexCipher.encryptToHex(
                extra.cpm.toString(),
                AesHexCipher.getPackageKey()
            ) else ""
        )
        // For example, type GOLD with amount 30 sends mrd 30, while type CPM with the same amount
        // sends 0.
        requestJson.put("mrd", if (extra.callbackRewardType == TaskExtra.CALLBACK_REWARD_TYPE_GOLD) extra.amount else 0)
        // A null reward type or rit id is sent as an empty string rather than left out.
        requestJson.put("reward_type", extra.rewardType ?: "")
        requestJson.put("mrit", extra.ritId ?: "")
        // is_sub_rit is left out entirely when null, unlike reward_type and mrit.
        extra.isSubRit?.let { requestJson.put("is_sub_rit", it) }
        // putOpt skips a null value as well; when the reward type is not NONE, the report methods
        // have already ensured tokenExtra is non-null.
        extra.tokenExtra?.let { requestJson.putOpt("extra", it) }
    }

    /**
     * Builds the cumulative progress view from data. It returns null when step_value is absent or
     * reward_steps is missing or empty, and callers report that as an illegal answer.
     */
    private fun parseProgress(data: JSONObject, taskKey: String): TaskProgress? {
        if (!data.has("step_value")) return null
        val stepValue = data.optInt("step_value")
        val targetValue = data.optInt("target_value")
        val receiveMethod = data.optString("receive_method")
        val rewardSteps = data.optJSONArray("reward_steps")?.takeIf { it.length() > 0 } ?: return null
        // Steps come back sorted by ascending stepValue, so first() is the smallest step and
        // last() the final one; the non-empty check above keeps both calls from throwing.
        val steps = rewardSteps.parseSteps()
        // A target of 0 falls back to the value of the last step
        val realTargetValue = if (targetValue == 0) {
            steps.last().stepValue
        } else targetValue
        // Example: steps at 3, 5 and 10 are received, done-unclaimed and undone, with amounts 10,
        // 20 and 30, and the server sends step_value 12 and target_value 0. Current progress
        // becomes 10 (capped at the last step), the target is 10 and the flag is true. The counts
        // are 3 total and 1 for each status, and the sums are 10 received, 20 claimable and 60
        // overall. The reward type comes from the first step only, and a step whose status matches
        // none of the three constants is counted in no status bucket.
        return TaskProgress(
            taskKey,
            steps.first().rewardType,
            receiveMethod,
            targetValue == 0,
            stepValue.coerceAtMost(steps.last().stepValue),
            realTargetValue,
            steps.last().stepValue,
            steps.size,
            steps.count { it.rewardStatus == TaskStatus.TASK_STATUS_RECEIVED },
            steps.count { it.rewardStatus == TaskStatus.TASK_STATUS_DONE_BUT_UNRECEIVED },
            steps.count { it.rewardStatus == TaskStatus.TASK_STATUS_UNDONE },
            steps.sumOf { if (it.rewardStatus == TaskStatus.TASK_STATUS_RECEIVED) it.rewardAmount else 0 },
            steps,
            steps.sumOf { if (it.rewardStatus == TaskStatus.TASK_STATUS_DONE_BUT_UNRECEIVED) it.rewardAmount else 0 },
            steps.sumOf { it.rewardAmount }
        )
    }

    /**
     * Reads the same data as parseProgress into the one-time view: current and target progress,
     * status 1 while a step awaits its claim, 2 once every step is claimed, else 0.
     */
    private fun parseStatus(data: JSONObject, taskKey: String): TaskStatus? {
        // Shares parseProgress's null cases, so a one-time answer must also carry step_value and a
        // non-empty reward_steps.
        val progress = parseProgress(data, taskKey) ?: return null
        val steps = progress.detailTaskSteps
        // An unclaimed finished step takes precedence over everything else. For example, steps
        // [received, done-unclaimed] give the done-unclaimed code, while one undone step among
        // received ones gives undone.
        val statusCode = when {
            steps.any { it.rewardStatus == TaskStatus.TASK_STATUS_DONE_BUT_UNRECEIVED } -> TaskStatus.TASK_STATUS_DONE_BUT_UNRECEIVED
            steps.all { it.rewardStatus == TaskStatus.TASK_STATUS_RECEIVED } -> TaskStatus.TASK_STATUS_RECEIVED
            else -> TaskStatus.TASK_STATUS_UNDONE
        }
        return TaskStatus(
            taskKey,
            progress.rewardType,
            progress.receiveMethod,
            progress.rewardReceivedValue,
            statusCode,
            progress.progressNextValue,
            progress.progressValue
        )
    }

    /**
     * Builds each step from its array element with opt getters, so a missing field becomes an
     * empty string or 0, then returns a new list sorted by step value rather than in the server's
     * array order.
     */
    private fun JSONArray.parseSteps(): List<TaskStep> = mutableListOf<TaskStep>().apply {
        for (index in 0 until length()) {
            val currentJson = getJSONObject(index)
            add(
                TaskStep(
                    currentJson.optString("desc"),
                    currentJson.optInt("step_value"),
                    currentJson.optString("reward_type"),
                    currentJson.optInt("reward_amount"),
                    currentJson.optInt("step_status")
                )
            )
        }
    }.sortedWith(StepValueComparator())

    /**
     * Orders steps by ascending stepValue; sortedWith is stable, so steps with equal values keep
     * their array order.
     */
    class StepValueComparator : Comparator<TaskStep> {

        override fun compare(a: TaskStep, b: TaskStep): Int {
            return compareValues(a.stepValue, b.stepValue)
        }
    }
}
