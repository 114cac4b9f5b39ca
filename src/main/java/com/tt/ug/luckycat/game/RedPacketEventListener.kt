package com.tt.ug.luckycat.game

/**
 * Gets red packet results and the popup's dismissal as separate callbacks.
 */
interface RedPacketEventListener {
    /**
     * 当红包事件发生时触发
     *
     * @param doneModel 红包结果信息
     */
    fun onEvent(doneModel: CommonDoneModel)

    /**
     * 弹窗消失事件回调
     */
    fun onDismiss()
}
