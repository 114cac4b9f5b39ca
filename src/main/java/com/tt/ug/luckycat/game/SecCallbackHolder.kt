package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.callback.ISecCallback

/**
 * 安全回调持有者。
 *
 * 宿主通过 [setSecCallback] 将回调注入进来，[reportScene] 在回调存在时上报对应场景。
 *
 * 注意：当前实现是一个非线程安全的单例持有者，多次注入时调用方需要自行确保顺序。
 */
object SecCallbackHolder {

    /**
     * Null until setSecCallback is called, so reportScene does nothing before then. The last callback
     * set wins.
     */
    private var secCallback: ISecCallback? = null

    fun setSecCallback(secCallback: ISecCallback) {
        this.secCallback = secCallback
    }

    fun reportScene(scene: String) {
        secCallback?.report(scene)
    }
}
