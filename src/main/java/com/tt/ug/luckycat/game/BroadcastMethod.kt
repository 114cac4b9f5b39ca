/*
 * Receives "broadcast" events from a web page and converts the optional "data" map to a
 * JSONObject. For two event names, it also notifies LuckyCatSdk before anything else happens.
 * Every event, whatever its name, is then forwarded to LuckyCatConfigManager.onJsbBroadcast, and
 * the call reports success.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.callback.CurrentRewardData
import com.bytedance.ug.sdk.luckycat.api.model.TaskReward

/**
 * 广播消息
 */
class BroadcastMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "broadcast"
    }

    override fun handle(
        params: XReadableMap
        , xBridgeCallback: XBridgeMethod.Callback
        , type: XBridgePlatformType
    ) {
        val eventName = params.getString("eventName")
        val json = params.getMap("data")
        val jsonObj = if (json != null) XReadableJSONUtils.xReadableMapToJSONObject(json) else null
        Logger.debug("js-bridge", "luckycatPublishEvent  $eventName  $jsonObj ")

        when (eventName) {
            "notify_reward_change" -> {
                // The defaults depend on whether data exists at all. If data is absent, needQuery
                // is true and both display values are -1. If data is present but a key is missing,
                // optBoolean gives false and optInt gives 0.
                val needQuery = jsonObj?.optBoolean("is_need_query_reward") ?: true
                val gold = jsonObj?.optInt("coin") ?: 0
                val exchangeableGold = jsonObj?.optInt("cash") ?: 0
                val displayGold = jsonObj?.optInt("display_gold") ?: -1
                val displayRmb = jsonObj?.optInt("display_rmb") ?: -1
                LuckyCatSdk.getInstance().notifyRewardChange(
                    needQuery,
                    CurrentRewardData(gold, exchangeableGold, displayGold, displayRmb)
                )
            }
            "custom_task_reward" -> {     //调用notifyTaskReward
                // optString returns "" for a missing key. For example,
                // {"task_key":"a","reward_amount":5} has no reward_type, so no TaskReward is sent.
                val taskKey = jsonObj?.optString("task_key") ?: ""
                // This local shadows the platform `type` parameter within this branch.
                val type = jsonObj?.optString("reward_type") ?: ""
                val amount = jsonObj?.optInt("reward_amount") ?: 0
                if (taskKey.isNotEmpty() && type.isNotEmpty()) {
                    val taskReward = TaskReward(taskKey, type, amount)
                    LuckyCatSdk.getInstance().notifyTaskReward(taskReward)
                }

            }
        }
        // This runs for every event name, including the two handled above, so those events reach
        // both the SDK and the config manager.
        LuckyCatConfigManager.getInstance().onJsbBroadcast(eventName, jsonObj)
        onSuccess(xBridgeCallback, mutableMapOf(), "success");

    }
}
