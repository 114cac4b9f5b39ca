package com.bytedance.ug.sdk.luckycat.api.model

/**
 * toast的弹窗配置
 * @param imageUrl 图片链接
 * @param imageType 图片类型，取值见[TOAST_IMAGE_TYPE_0] [TOAST_IMAGE_TYPE_1]
 * @param title 标题
 * @param subtitle 副标题
 * @param displayTime 显示时间：0:短时间显示，1:长时间显示
 */
data class ToastContent(
    val imageUrl: String,
    val imageType: Int,
    val title: String,
    val subtitle: String,
    val displayTime: Int
) {
    /**
     * The image-type and display-time constants share the values 0 and 1. Use the set that matches
     * the field, because the compiler cannot tell them apart.
     */
    companion object {
        /**
         * imageType类型0
         */
        const val TOAST_IMAGE_TYPE_0 = 0

        /**
         * imageType类型1
         */
        const val TOAST_IMAGE_TYPE_1 = 1

        /**
         * toast短时间显示
         */
        const val TOAST_DISPLAY_TIME_SHORT = 0

        /**
         * toast长时间显示
         */
        const val TOAST_DISPLAY_TIME_LONG = 1
    }
}
