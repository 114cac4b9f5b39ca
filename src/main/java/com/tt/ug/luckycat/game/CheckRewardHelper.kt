/*
 * Turns a task page status fetch into a reward check result: checkReward asks MealPageFetcher for
 * the status and reports every status through callback.onSuccess, with the page URL and the status
 * in JSON, while fetch errors go to onFail unchanged; both paths run on the main thread because
 * MealPageFetcher posts its results there.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import org.json.JSONObject

object CheckRewardHelper {

    fun checkReward(taskKey: String, callback: ICheckRewardCallback): Unit {
        MealPageFetcher.fetchMealPage(object : TaskStatusCallback {
            override fun onStatus(status: String) {
                // Only an exact "ready" gives result code 0. Any other status, including an empty
                // one, still arrives through onSuccess but with code 1.
                if (status.contentEquals("ready")) {
                    val url =
                        LuckyCatConfigManager.getInstance().pageBaseUrl + "page/task_meal"
                    val obj = JSONObject()
                    obj.put("status", status)
                    callback.onSuccess(CheckRewardResult(taskKey, 0, url, obj))
                } else {
                    val url =
                        LuckyCatConfigManager.getInstance().pageBaseUrl + "page/task_meal"
                    val obj = JSONObject()
                    obj.put("status", status)
                    callback.onSuccess(CheckRewardResult(taskKey, 1, url, obj))
                }
            }

            override fun onError(code: Int, msg: String) {
                callback.onFail(code, msg)
            }

        })

    }
}
