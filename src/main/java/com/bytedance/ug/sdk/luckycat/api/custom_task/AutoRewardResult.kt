package com.bytedance.ug.sdk.luckycat.api.custom_task

import com.bytedance.ug.sdk.luckycat.api.model.TaskReward

/**
 * 已上报自动领取任务结果
 */
data class AutoRewardResult(
    val isSuccess: Boolean,
    val code: Int,
    val taskReward: TaskReward?,
    val serverCode: Int,
    val serverMsg: String?,
)
