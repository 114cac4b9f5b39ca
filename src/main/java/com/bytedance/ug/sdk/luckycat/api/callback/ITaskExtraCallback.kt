/*
 * Host hands one non-null TaskExtra back through this single method.
 */
package com.bytedance.ug.sdk.luckycat.api.callback

import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra

/**
 * 宿主通过它把预估奖励交回 SDK，见 [IGoRewardCallback.provideExpectReward]
 */
interface ITaskExtraCallback {
    fun setTaskExtra(taskExtra: TaskExtra)
}
