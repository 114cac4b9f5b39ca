/*
 * Fetches the task page status on a background executor and delivers the outcome on the main
 * thread. fetchMealPage queues a MealPageTask, whose run() makes a GET request and parses the JSON
 * envelope. Each run posts exactly one StatusNotifier, ErrorNotifier or inline error lambda to
 * mainHandler.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import org.json.JSONException
import org.json.JSONObject

/**
 * 负责拉取任务页状态的工具。
 *
 * - 网络请求在后台任务中执行，结果通过主线程 Handler 回调给 [TaskStatusCallback]。
 * - 返回内容为空或缺少 `err_no` / `err_tips` 时回调 -1；`data` 为空时回调 -2。
 */
object MealPageFetcher {

    /**
     * Returns at once. Because the result is posted to the main looper, the callback never runs
     * inside this call.
     */
    fun fetchMealPage(callback: TaskStatusCallback) {
        TaskExecutor.execute(MealPageTask(callback))
    }

    private class MealPageTask(private val callback: TaskStatusCallback) : Runnable {
        override fun run() {
            // A request that throws (no network), empty content and content that is not JSON are
            // handled like a missing response and end in the -1 branch.
            var resp: NetResponse? = try {
                LuckyCatConfigManager.getInstance().requestGetDefault(20480, MEAL_PAGE_URL)
            } catch (e: Exception) {
                null
            }
            val content = resp?.takeIf { it.content.length > 0 }?.content
            val json = try {
                content?.let { JSONObject(it) }
            } catch (e: JSONException) {
                null
            }
            // Both envelope fields must be present. A body such as {"data":{}} without them ends
            // as -1 rather than being read as success.
            val responseJson = json?.takeIf { it.has("err_no") && it.has("err_tips") }
            if (responseJson != null) {
                val errNo = responseJson.optInt("err_no")
                val errTips = responseJson.optString("err_tips")
                // An err_no of 0 means success. Any other value is passed to onError as the code,
                // with err_tips as the message.
                if (errNo == 0) {
                    val data = responseJson.optJSONObject("data")
                    if (data != null) {
                        // A missing status field gives an empty string, which is still delivered
                        // through onStatus.
                        val status = data.optString("status")
                        mainHandler.post(StatusNotifier(status, callback))
                    } else {
                        mainHandler.post {
                            callback.onError(-2, "data empty")
                        }
                    }
                } else {
                    mainHandler.post(ErrorNotifier(errNo, errTips, callback))
                }
            } else {
                mainHandler.post {
                    callback.onError(-1, "unknown")
                }
            }
        }

        private class StatusNotifier(
            private val status: String,
            private val callback: TaskStatusCallback
        ) : Runnable {
            override fun run() {
                callback.onStatus(status)
            }
        }

        private class ErrorNotifier(
            private val code: Int,
            private val errTips: String,
            private val callback: TaskStatusCallback
        ) : Runnable {
            override fun run() {
                callback.onError(code, errTips)
            }
        }
    }

    private const val BASE_URL = LuckyCatConstants.rewardApiHost
    /**
     * The request URL is fixed at compile time from the reward API host constant.
     */
    private const val MEAL_PAGE_URL =  "$BASE_URL/luckycat/open/v1/task/meal/page"
    /**
     * Bound to the main looper, so every posted result runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
}
