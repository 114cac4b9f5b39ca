/*
 * Requests a task reward from the LuckyCat SDK and turns its JSON reply into a RewardMoney for the
 * caller. requestTaskDone logs a request event, then gives the SDK a TaskRewardCallback wrapping
 * the caller's RewardGrantCallback. On success the reply goes through parseReward; on either
 * outcome the caller is told first, then RedPacketMonitor and a result event with code 0 or the
 * SDK error code are reported.
 */
package com.tt.ug.luckycat.game

import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import org.json.JSONObject

/**
 * 领奖工具类
 */
object TaskRewardHelper {
    fun requestTaskDone(taskKey: String, data: JSONObject, showToast: Boolean, callback: RewardGrantCallback, extra: Map<String, String>? = null) {
        EventReporter.reportEvent("inspire_ad_task_done_request","task_name" to taskKey)
        // The third argument to requestReward is always true here; extra defaults to null.
        LuckyCatSdk.getInstance().requestReward(taskKey,data,true,showToast, extra, TaskRewardCallback(callback, taskKey))
    }

    /**
     * 解析额度类型
     */
    private fun parseMoneyType(type: String?): MoneyType? {
        // A null or empty type defaults to GOLD, while an unrecognized non-empty type yields null.
        if (TextUtils.isEmpty(type)) {
            return MoneyType.GOLD
        }else {
            return when (type) {
                "gold", "score" -> MoneyType.GOLD
                "rmb", "cash" -> MoneyType.RMB
                else -> null
            }
        }
    }

    /**
     * 解析奖励数据，金额，金额类型等
     */
    fun parseReward(data: JSONObject): RewardMoney {
        // amount
        var amount = data.optInt("reward_amount", 0)
        // money type
        var rewardType: String? = data.optString("reward_type")
        // Falls back to amount when reward_amount is missing, zero or negative; the fallback is
        // not checked again. E.g. {"reward_amount":0,"amount":50,"amount_type":"cash"} gives
        // amount 50 and MoneyType.RMB.
        if (amount <= 0) {
            amount = data.optInt("amount")
        }
        // optString returns "" for a missing key, so an absent reward_type falls to amount_type,
        // and if that is absent too, parseMoneyType yields GOLD.
        if (TextUtils.isEmpty(rewardType)) {
            rewardType = data.optString("amount_type")
        }
        val moneyType = parseMoneyType(rewardType)
        // content
        val content = data.optString("content")
        val reward = RewardMoney()
        reward.setMoneyType(moneyType)
        reward.setAmount(amount)
        reward.setContent(content)
        // The whole reply is kept as raw text alongside the parsed fields.
        reward.setRawData(data.toString())
        return reward
    }

    /**
     * Adapts the SDK's IGetRewardCallback to RewardGrantCallback, keeping the task key for result
     * reporting.
     */
    class TaskRewardCallback(listener: RewardGrantCallback, taskName: String) : IGetRewardCallback {
        private val callback: RewardGrantCallback
        private val taskKey: String
        override fun onSuccess(data: JSONObject) {
            val reward = parseReward(data)
            callback.onRewardGranted(reward)
            RedPacketMonitor.reportGetRewardResult(0, "")
            // Success is reported with code 0 to both the monitor and the result event.
            reportTaskDoneResult(taskKey, 0)
        }

        override fun onFailed(errorCode: Int, errorMsg: String) {
            callback.onRewardFailed(errorCode, errorMsg)
            RedPacketMonitor.reportGetRewardResult(errorCode, errorMsg)
            // The SDK's error code is passed unchanged to the caller, the monitor and the result
            // event.
            reportTaskDoneResult(taskKey, errorCode)
        }

        init {
            callback = listener
            taskKey = taskName
        }
    }

    private fun reportTaskDoneRequest(taskName: String?) {
        EventReporter.reportEvent("inspire_ad_task_done_request","task_name" to taskName)
    }

    private fun reportTaskDoneResult(taskName: String?, errorCode: Int) {
        // Logged as inspire_ad_task_done_result with the task name and code.
        EventReporter.reportEvent("inspire_ad_task_done_result","task_name" to taskName, "code" to errorCode)
    }
}
