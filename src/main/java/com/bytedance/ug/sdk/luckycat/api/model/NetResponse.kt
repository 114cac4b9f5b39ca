package com.bytedance.ug.sdk.luckycat.api.model

import kotlin.jvm.JvmField

/**
 * 网络请求的返回数据
 * @param isSuccess 此次请求是否成功
 * @param code 返回的错误码, 错误码定义见[CODE_DEFAULT] [CODE_SUCCESS]
 * @param msg 返回的报错信息
 * @param content 网络返回内容
 */
data class NetResponse(val isSuccess: Boolean, val code: Int, val msg: String?, val content: String) {
    companion object {
        @JvmField
        val DEFAULT = NetResponse(isSuccess = false, code = CODE_DEFAULT, msg = "", content = "")

        /**
         * 默认错误码
         */
        const val CODE_DEFAULT = 90001

        /**
         * 网络请求成功
         */
        const val CODE_SUCCESS = 200
    }
}
