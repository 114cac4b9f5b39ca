/*
 * Fetches red packet popup data and reports a message as read, each run by TaskExecutor.
 * requestRedPopup sends a GET to the popup endpoint with urlParams as the query and turns the JSON
 * into a RedPopupModel. That model is posted to the callback on the main looper through
 * mainHandler, and the outcome is then reported to RedPacketMonitor. markMessageRead sends a POST
 * with the key and only logs the reply, with no callback.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject

/**
 * 红包弹窗信息请求与已读上报
 */
object RedPopupApi {

    private const val TAG = "RedPopupApi"

    private const val BASE_URL = LuckyCatConstants.rewardApiHost
    private const val REDPACK_POPUP_URL = BASE_URL + "/luckycat/open/v1/task/redpack_popup"
    private const val MESSAGE_READ_URL = BASE_URL + "/luckycat/open/v1/message/read"

    /**
     * Bound to the main looper, so callbacks posted through it run on the main thread whatever
     * thread TaskExecutor uses.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun requestRedPopup(urlParams: Map<String, String>, callback: RedPopupCallback) {
        TaskExecutor.execute(RedPopupRequest(urlParams, callback))
    }

    @JvmStatic
    fun markMessageRead(urlParams: Map<String, String>, key: String) {
        TaskExecutor.execute(object : Runnable {
            override fun run() {
                val reqParamJson = JSONObject()
                // The key goes in the JSON body, while urlParams are appended to MESSAGE_READ_URL
                // as query parameters.
                reqParamJson.put("key", key)

                // A request that throws (no network) or content that is not JSON is only logged.
                val response = try {
                    LuckyCatConfigManager.getInstance().requestPostDefault(
                            20480,
                            UrlUtils.appendParams(MESSAGE_READ_URL, urlParams),
                            reqParamJson)
                } catch (e: Exception) {
                    Logger.d(TAG, "popup report failed: $e")
                    null
                }
                if (null != response && response.content.isNotEmpty()) {
                    val jsonObject = try {
                        JSONObject(response.content)
                    } catch (e: JSONException) {
                        Logger.d(TAG, "popup report answer is not JSON")
                        JSONObject()
                    }
                    // The outcome is only logged: a missing data object logs nothing, and data
                    // without success logs false.
                    if (jsonObject.has("data")) {
                        val data = jsonObject.optJSONObject("data")
                        val success = data?.optBoolean("success") ?: false
                        Logger.d(TAG, "popup report success? $success")
                    }
                }
            }
        })
    }

    private class RedPopupRequest internal constructor(private val urlParams: Map<String, String>, private val callback: RedPopupCallback) : Runnable {

        override fun run() {
            // Uses GET, while the read report uses POST. A request that throws (no network) or
            // content that is not JSON ends in the 90002 fallback below.
            val response = try {
                LuckyCatConfigManager.getInstance().requestGetDefault(
                        20480,
                        UrlUtils.appendParams(REDPACK_POPUP_URL, urlParams))
            } catch (e: Exception) {
                null
            }
            if (null != response && response.content.isNotEmpty()) {
                val jsonObject = try {
                    JSONObject(response.content)
                } catch (e: JSONException) {
                    JSONObject()
                }
                // Both keys must be present, or the code falls through to the 90002 result. err_no
                // is passed on as it is, so a nonzero value that comes with a data object still
                // yields the full model.
                if (jsonObject.has("err_no") && jsonObject.has("err_tips")) {
                    val errNo = jsonObject.optInt("err_no")
                    val errTips = jsonObject.optString("err_tips")
                    val data = jsonObject.optJSONObject("data")
                    if (null != data) {
                        val isPop = data.optBoolean("is_pop")
                        val pop = data.optJSONObject("pop")
                        // Inverted flag: a missing is_post_login reads as false, so needLogin
                        // becomes true.
                        val needLogin = !data.optBoolean("is_post_login")
                        val key = data.optString("key") ?: ""

                        val displayTitle = pop?.optString("display_title") ?: ""
                        val displayUnit = pop?.optString("display_unit") ?: ""
                        val displayTag = pop?.optString("display_tag") ?: ""
                        val displayOpenIconUrl = pop?.optString("display_open_icon_url") ?: ""
                        // Without a pop object every display text is empty and amount is 8; a pop
                        // object that lacks amount gives 0 through optInt.
                        val amount = pop?.optInt("amount") ?: 8

                        mainHandler.post {
                            callback.onResult(RedPopupModel(errNo, isPop, amount, needLogin, displayTitle, displayUnit, displayTag, displayOpenIconUrl, key))
                        }
                        // Runs on TaskExecutor's thread right after the post, so it may happen
                        // before the callback does.
                        RedPacketMonitor.reportPopupApiResult(0, "")
                        return
                    }
                    // When data is missing or is not an object, only the error number reaches the
                    // callback, and no monitor report is sent.
                    mainHandler.post { callback.onResult(RedPopupModel(errNo)) }

                    return
                }
            }
            mainHandler.post { callback.onResult(RedPopupModel(90002)) }
            RedPacketMonitor.reportPopupApiResult(RedPacketMonitor.DEFAULT_CODE, RedPacketMonitor.UNKNOWN_VALUE)
        }
    }
}
