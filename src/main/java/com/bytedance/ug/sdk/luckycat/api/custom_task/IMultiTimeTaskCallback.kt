/*
 * Delivers a multi-time task's TaskProgress, or an error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * 多次任务进度的回调
 */
interface IMultiTimeTaskCallback {
    fun onSuccess(taskProgress: TaskProgress)

    fun onFailed(errCode: Int, errMsg: String)
}
