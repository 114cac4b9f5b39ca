/*
 * Receives red packet flow events; every dialog event carries a DialogType, while the open click
 * and the final EndStatus do not.
 */
package com.bytedance.ug.sdk.luckycat.api.redpacket

/**
 * 红包流程的回调。每个弹窗报告展示、关闭和点击，流程结束时回调一次 onEnd
 */
interface IRedCallback {
    fun onShow(type: DialogType)

    fun onDismiss(type: DialogType)

    fun onCloseClick(type: DialogType)

    /**
     * 点击开红包
     */
    fun onOpenClick()

    /**
     * @param action 点击的按钮，例如 "open"、"withdraw"、"watch_ad"、"default"
     */
    fun onClick(type: DialogType, action: String)

    fun onEnd(status: EndStatus)
}
