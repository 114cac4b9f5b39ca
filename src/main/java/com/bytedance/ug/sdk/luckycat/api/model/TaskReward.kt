package com.bytedance.ug.sdk.luckycat.api.model

/**
 * 包含任务的key和奖励信息
 * @param taskKey 任务key 定义在[TaskKey]中
 * @param rewardType 任务的货币种类
 * @param rewardAmount 任务的奖励值
 */
data class TaskReward(val taskKey: String, val rewardType: String, val rewardAmount: Int)
