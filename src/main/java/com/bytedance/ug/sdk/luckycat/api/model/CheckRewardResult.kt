package com.bytedance.ug.sdk.luckycat.api.model

import org.json.JSONObject

/**
 * 查询任务是否可做的返回值
 * @param taskKey 任务key，请查找[TaskKey]
 * @param taskStatus 任务状态，0-可做，1-不可做
 * @param schema 点击入口跳转
 * @param data 任务扩展字段
 */
data class CheckRewardResult(
    val taskKey: String,
    val taskStatus: Int,
    val schema: String,
    val data: JSONObject?
) {
    /**
     * Values for taskStatus. Any value other than 0 or 1 matches neither constant.
     */
    companion object {
        /**
         * 任务状态可做
         */
        const val TASK_STATUS_AVAILABLE = 0

        /**
         * 任务状态不可做
         */
        const val TASK_STATUS_UNAVAILABLE = 1
    }
}
