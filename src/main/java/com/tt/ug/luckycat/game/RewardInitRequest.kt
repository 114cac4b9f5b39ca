/*
 * Sends the init request for the refresh flow: it posts the device identifiers, parses the JSON
 * reply and reports through RewardInitCallback on the calling thread. Every return path makes
 * exactly one onSuccess or onFailure call.
 */
package com.tt.ug.luckycat.game

import org.json.JSONException
import org.json.JSONObject

object RewardInitRequest {
    private const val BASE_URL = "https://reward-api.csjplatform.com"
    private const val INIT_REWARD_URL = "https://reward-api.csjplatform.com/luckycat/open/v1/init/reward"
    private const val ERROR_CODE = -100
    private const val ERROR_MESSAGE = "response illegal"

    /**
     * requestPostDefault returns its response directly, so this method blocks for the whole
     * request; DealHunterManager calls it from TaskExecutor rather than the main thread.
     */
    fun request(callback: RewardInitCallback) {
        val jsonObject = JSONObject()
        jsonObject.put("rap_id", LuckyCatConfigManager.getInstance().deviceId)
        val androidId = LuckyCatConfigManager.getInstance().androidId
        // The optional identifiers are sent only when non-blank, while the device id is always
        // put.
        if (!androidId.isNullOrBlank()) {
            jsonObject.put("ran_id", androidId)
        }
        val oaid = LuckyCatConfigManager.getInstance().oaid
        if (!oaid.isNullOrBlank()) {
            jsonObject.put("roa_id", oaid)
        }
        // A request that throws counts as no response, so the caller can retry.
        val response = try {
            LuckyCatConfigManager.getInstance().requestPostDefault(20480, "https://reward-api.csjplatform.com/luckycat/open/v1/init/reward", jsonObject)
        } catch (e: Exception) {
            null
        }
        if (response == null || response.content.isEmpty()) {
            callback.onFailure()
            return
        }
        val respJson = try {
            JSONObject(response.content)
        } catch (e: JSONException) {
            callback.onFailure()
            return
        }
        // optInt returns 0 when err_no is absent, so a reply without err_no but with a data object
        // counts as success; is_block likewise defaults to false when missing.
        if (respJson.optInt("err_no") == 0) {
            val dataJson = respJson.optJSONObject("data")
            if (dataJson != null) {
                val isBlock = dataJson.optBoolean("is_block")
                callback.onSuccess(isBlock, dataJson)
            } else {
                callback.onFailure()
            }
        } else {
            callback.onFailure()
        }
    }
}
