package com.tt.ug.luckycat.game

/**
 * 拉取任务页状态时的回调。
 *
 * - [onStatus] 返回任务页的业务状态。
 * - [onError] 当请求或解析异常时返回错误码与描述。
 *
 * 由 [MealPageFetcher] 调用时，回调会被切换到主线程，可直接更新 UI。
 */
interface TaskStatusCallback {
    /**
     * 请求成功后返回的状态值。
     */
    fun onStatus(status: String)

    /**
     * 请求或解析失败时调用，帮助调用方做降级处理或埋点。
     * @param code 错误码
     * @param msg  错误描述
     */
    fun onError(code: Int, msg: String)

}
