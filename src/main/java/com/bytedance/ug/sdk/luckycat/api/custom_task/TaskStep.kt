package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * Per-step reward record. rewardAmount is what this step pays, separate from stepValue.
 */
data class TaskStep(
    val desc: String, // 文案
    val stepValue: Int, // 步骤的总价值
    val rewardType: String, // 奖励类型
    val rewardAmount: Int, // 这一步给的奖励
    val rewardStatus: Int // 奖励状态
)
