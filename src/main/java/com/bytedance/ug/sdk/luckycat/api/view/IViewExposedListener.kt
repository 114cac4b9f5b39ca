package com.bytedance.ug.sdk.luckycat.api.view

/**
 * 页面展示给用户时回调，传出可注册事件监听的 [IExposeView]
 */
interface IViewExposedListener {
    fun onExpose(exposeView: IExposeView)
}
