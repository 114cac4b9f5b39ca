/*
 * On success pairs the updated TaskStatus with an AutoRewardResult; failures carry code and
 * message.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * 更新单次任务的回调，成功时带上自动领奖的结果
 */
interface IUpdateOneTimeTaskCallback {
    fun onSuccess(taskStatus: TaskStatus, autoRewardResult: AutoRewardResult)

    fun onFailed(errCode: Int, errMsg: String)
}
