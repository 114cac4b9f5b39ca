/*
 * Delivers a one-time task's TaskStatus, or an error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * 单次任务状态的回调
 */
interface IOneTimeTaskCallback {
    fun onSuccess(taskStatus: TaskStatus)

    fun onFailed(errCode: Int, errMsg: String)
}
