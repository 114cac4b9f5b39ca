/*
 * On success pairs the updated TaskProgress with an AutoRewardResult; failures carry code and
 * message.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * 更新多次任务的回调，成功时带上自动领奖的结果
 */
interface IUpdateMultiTimeTaskCallback {
    fun onSuccess(taskProgress: TaskProgress, autoRewardResult: AutoRewardResult)

    fun onFailed(errCode: Int, errMsg: String)
}
