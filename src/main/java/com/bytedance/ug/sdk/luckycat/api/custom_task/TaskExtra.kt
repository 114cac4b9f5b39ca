package com.bytedance.ug.sdk.luckycat.api.custom_task

import org.json.JSONObject

/**
 * All fields are var, so equals and hashCode change after mutation; keep changed instances out of
 * hash keys.
 */
data class TaskExtra(
    /**
     * @see [CALLBACK_REWARD_TYPE_NONE] 默认值，不获取
     * @see [CALLBACK_REWARD_TYPE_GOLD] 获取预估的金币数
     * @see [CALLBACK_REWARD_TYPE_CPM] 获取预估的cpm
     */
    var callbackRewardType: Int,

    /**
     * 1000对应的金币数
     */
    var cpm: Int,

    /**
     * 兜底金币数
     */
    var amount: Int,

    var ritId: String? = "",
    var rewardType: String? = "",
    var isSubRit: Boolean? = null, // 是否是副rit
    var tokenExtra: JSONObject? = null // 透传字段
) {
    companion object {
        const val REWARD_GOLD = "gold"
        const val REWARD_RMB = "rmb"
        const val REWARD_DEFAULT = ""
        /**
         * These three are the values callbackRewardType expects.
         */
        const val CALLBACK_REWARD_TYPE_NONE = 0 //不返回
        const val CALLBACK_REWARD_TYPE_GOLD = 1 //返回预估金币数
        const val CALLBACK_REWARD_TYPE_CPM = 2 //返回cpm
    }
}
