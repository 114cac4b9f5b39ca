package com.bytedance.ug.sdk.luckycat.api.view

/**
 * 弹窗和页面的事件监听，见 [IExposeView]。event 为 "show" 或 "dismiss"，params 可为空
 */
interface IEventListener {
    fun onEvent(event: String, params: Map<String, String>?)
}
