/*
 * Logs each dialog event under the RedManager tag, then passes it on to an inner callback held
 * through a weak reference, so this wrapper does not keep that callback alive. If the reference is
 * null or its target has been collected, the event is only logged and goes nowhere else.
 */
package com.bytedance.ug.sdk.luckycat.api.redpacket

import com.tt.ug.luckycat.game.Logger
import java.lang.ref.WeakReference

// 包装回调：打印日志后，通过弱引用转发给内部回调
class RedDialogCallbackWrapper(val inner: WeakReference<IRedDialogCallback>?) : IRedDialogCallback {
    companion object {
        const val TAG = "RedManager"
    }

    override fun notShow(reason: Reason?) {
        Logger.debug(TAG, "now show: $reason")
        inner?.get()?.notShow(reason)
    }

    override fun onShow() {
        Logger.debug(TAG, "onShow")
        inner?.get()?.onShow()
    }

    override fun onDismiss() {
        Logger.debug(TAG, "onDismiss")
        inner?.get()?.onDismiss()
    }

    override fun onOkClick() {
        Logger.debug(TAG, "onOkClick")
        inner?.get()?.onOkClick()
    }

    override fun onCloseClick() {
        Logger.debug(TAG, "onCloseClick")
        inner?.get()?.onCloseClick()
    }

    /**
     * params is passed through as received, including null.
     */
    override fun onEnd(endStatus: EndStatus, params: MutableMap<String, String>?) {
        Logger.debug(TAG, "onEnd: $endStatus, $params")
        inner?.get()?.onEnd(endStatus, params)
    }
}
