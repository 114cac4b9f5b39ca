/*
 * Describes one draw request for a third-party view: the action, position and size, corner radii
 * and view id, along with the result callback and its action and status codes. Every property has
 * a default, so a partial object can still be built.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser

import android.support.annotation.Keep

/**
 * 可控展示三方广告实例，用于展示的绘图参数对象
 */
@Keep
data class RenderObject(

    /**
     * 事件，展示show，销毁destroy，不喜欢dislike
     */
    val action: String = "",

    /**
     * ad_rit: 视频广告ritid
     */
    val ad_rit: String? = null,

    /**
     * ad_type: 广告类型
     */
    val ad_type: String? = null,

    /**
     * 元素起点。宽高。
     */
    val bounds: Bounds = Bounds(),

    /**
     * 圆角
     */
    val corners: MutableList<Float> = arrayListOf(0F, 0F, 0F, 0F),

    /**
     * 悬浮按钮的布局
     */
    val layout_type: String? = null,

    /**
     * 三方实例id
     */
    val view_id: String = ""
) {
    @Keep
    data class Bounds(
        val height: Float = 0F,
        val width: Float = 0F,
        val x: Float = 0F,
        val y: Float = 0F
    )

    /**
     * 结果监听
     */
    @Keep
    interface RenderResultListener {
        /**
         * code and msg fall back to 0 and an empty string when a caller passes only the status and
         * cache flag.
         */
        fun result(
            viewId: String,
            action: String,
            status: Int,
            hitCache: Boolean,
            code: Int = 0,
            msg: String = ""
        )
    }

    /**
     * The ACTION values match the strings in the action field, and the STATUS values are what
     * result receives as status.
     */
    companion object {
        const val ACTION_SHOW = "show"
        const val ACTION_DESTROY = "destroy"
        const val ACTION_DISLIKE = "dislike"

        const val STATUS_OK = 1
        const val STATUS_ERR_ON_CREATE = 2
        const val STATUS_ERR_ON_SHOW = 3
        const val STATUS_ERR_ON_REQ_REPEAT = 4
    }
}
