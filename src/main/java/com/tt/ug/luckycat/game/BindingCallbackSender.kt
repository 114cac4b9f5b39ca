/*
 * Posts the binding key to the callback URL on RequestExecutor's background thread and delivers
 * the outcome on the main thread. Success means only one thing: the response body parses as a JSON
 * object whose err_no is 0. Every other path, including an exception, an empty body or bad JSON,
 * calls back false. The callback's second argument is always the key passed in.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject

object BindingCallbackSender {

    private const val BINDING_CALLBACK_URL =
            "https://reward-api.csjplatform.com" + "/luckycat/open/v1/callback/binding"
    private const val REWARD_HOST = "https://reward-api.csjplatform.com"

    /**
     * Results are posted through this handler so callers such as AccountBindingManager update
     * their state on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun reportBinding(key: String, callback: ((success: Boolean, accountId: String) -> Unit)) {
        RequestExecutor.execute(Runnable {
            val params = JSONObject()
            params.put("key", key)
            // A request that throws (no network) counts as no response.
            val response = try {
                LuckyCatConfigManager.getInstance()
                        .requestPostDefault(20 * 1024, BINDING_CALLBACK_URL, params)
            } catch (e: Exception) {
                null
            }

            if (response == null || response.content.isEmpty()) {
                mainHandler.post { callback(false, key) }
                return@Runnable
            }

            val reportData = try {
                JSONObject(response.content)
            } catch (e: JSONException) {
                mainHandler.post { callback(false, key) }
                return@Runnable
            }
            // optInt gives 0 when err_no is absent, so a JSON object without err_no counts as
            // success.
            val errNo = reportData.optInt("err_no")
            if (errNo == 0) {
                mainHandler.post { callback(true, key) }
            } else {
                mainHandler.post { callback(false, key) }
            }
        })
    }
}
