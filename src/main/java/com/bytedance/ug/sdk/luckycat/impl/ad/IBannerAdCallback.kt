package com.bytedance.ug.sdk.luckycat.impl.ad

import android.view.View

/**
 * Result of one banner ad request: the rendered banner view, a failure, or the user disliking
 * the banner (its container should then be cleared).
 */
interface IBannerAdCallback {
    fun onRenderSuccess(view: View)

    fun onFail(code: Int, msg: String)

    fun onDislikeSelect()
}
