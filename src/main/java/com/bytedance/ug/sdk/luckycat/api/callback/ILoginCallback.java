/*
 * Host-invoked login result: success with no data, or a code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 登录结果回调，由宿主的登录实现调用
 */
public interface ILoginCallback {
    /**
     * Same shape as the account module's ILoginCallback but a separate type, so the two cannot be
     * used in place of each other.
     */
    void loginSuccess();

    void loginFailed(int errCode, String errMsg);
}
