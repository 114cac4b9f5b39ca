package com.bytedance.ug.sdk.luckycat.impl.wxauth

/**
 * Carries WeChat tokens between the SDK and a party that keeps its own: it provides the tokens it
 * holds, and is told of new ones through [notifyUpdate].
 */
interface ITokenMessenger {
    fun provideAccessToken(): String?

    fun provideRefreshToken(): String?

    fun provideOpenId(): String?

    fun notifyUpdate(accessToken: String?, refreshToken: String?, openId: String?)
}
