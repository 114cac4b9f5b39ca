package com.bytedance.ug.sdk.luckycat.api.redpacket

/**
 * 单个红包弹窗的回调
 */
interface IRedDialogCallback {
    fun notShow(reason: Reason?)

    fun onShow()

    fun onDismiss()

    fun onOkClick()

    fun onCloseClick()

    fun onEnd(endStatus: EndStatus, params: MutableMap<String, String>?)
}
