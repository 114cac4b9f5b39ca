/*
 * Base for custom task models; subclasses supply key, reward type, receive method and received
 * amount, and define claimability and post-claim updates.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * 自定义任务的公共部分，[TaskStatus] 和 [TaskProgress] 继承它
 */
abstract class CustomTaskModel {
    abstract var taskKey: String
    abstract var rewardType: String

    /**
     * 领取策略，服务端的 receive_method；"auto" 表示完成后自动领奖
     */
    abstract var receiveMethod: String

    /**
     * 已领取的奖励
     */
    abstract var rewardReceivedValue: Int

    /**
     * 是否自动领奖
     */
    val isAutoReward: Boolean
        get() = receiveMethod == RECEIVE_METHOD_AUTO

    /**
     * 是否有可领取的奖励
     */
    abstract fun canReceiveReward(): Boolean

    /**
     * 领奖成功后更新状态
     */
    abstract fun updateStatusWhenReceived()

    companion object {
        // Compared case-sensitively with receiveMethod, so "AUTO" does not count as automatic.
        const val RECEIVE_METHOD_AUTO = "auto"
    }
}
