/*
 * Fetches the treasure detail on a background executor and reports the outcome to a
 * TreasureRewardCallback on the main thread. fetchTreasureDetail wraps the callback in a
 * DetailRequestTask handed to RequestExecutor. The task performs the GET, parses the body as JSON,
 * checks err_no and err_tips, and posts one onSuccess or onFailure call through a handler bound to
 * the main looper.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject

object TreasureDetailFetcher {

    private const val BASE_URL = LuckyCatConstants.rewardApiHost
    private const val TREASURE_DETAIL_URL = "$BASE_URL/luckycat/open/v1/task/treasure_detail"

    /**
     * Bound to the main looper so every callback posted from the worker thread runs on the UI
     * thread.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun fetchTreasureDetail(callback: TreasureRewardCallback) {
        RequestExecutor.execute(DetailRequestTask(callback))
    }

    private class DetailRequestTask(private val callback: TreasureRewardCallback) : Runnable {
        override fun run() {

            // A request that throws (no network), empty content and content that is not JSON
            // yield null.
            val response = try {
                LuckyCatConfigManager.getInstance()
                    .requestGetDefault(0x5000, TREASURE_DETAIL_URL)
            } catch (e: Exception) {
                null
            }
            var json: JSONObject? = try {
                response
                    ?.takeIf { it.content.isNotEmpty() }
                    ?.let { JSONObject(it.content) }
            } catch (e: JSONException) {
                null
            }
            // Both keys must be present; a body missing either is handled like no response and
            // gives code -1.
            if (json == null || !json.has("err_no") || !json.has("err_tips")) {
                mainHandler.post(Runnable {
                    callback.onFailure(-1, "unknown")
                })
                return
            }
            val errNo = json.optInt("err_no")
            val errTips = json.optString("err_tips")
            // Only err_no 0 counts as success; any other value is forwarded as the failure code
            // together with err_tips.
            if (errNo == 0) {
                val dataJson = json.optJSONObject("data")
                if (dataJson == null) {
                    mainHandler.post(Runnable {
                        callback.onFailure(-2, "data empty")
                    })
                    return
                }
                // A missing treasure_detail object or field gives 0 rather than a failure, so
                // onSuccess can carry zero times.
                val curTime = dataJson.optJSONObject("treasure_detail")?.optLong("CurTime") ?: 0L
                val nextTime = dataJson.optJSONObject("treasure_detail")?.optLong("NextTime") ?: 0L
                mainHandler.post(Runnable {
                    val detail = TreasureDetail(curTime, nextTime)
                    // The model is a fresh CommonDoneModel and is not filled from the response.
                    val model = CommonDoneModel()
                    callback.onSuccess(detail, model)
                })
            } else {
                mainHandler.post(Runnable {
                    callback.onFailure(errNo, errTips)
                })
            }
        }
    }
}
