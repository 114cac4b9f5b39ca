package com.bytedance.ug.sdk.luckycat.api.model

/**
 * 页面资源拉取失败的信息
 * @param code 错误码
 * @param msg 错误信息
 * @param url 拉取失败的地址
 */
data class LuckyCatFetchError(val code: Int, val msg: String?, val url: String?)
