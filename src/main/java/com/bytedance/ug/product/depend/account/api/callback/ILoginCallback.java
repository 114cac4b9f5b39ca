package com.bytedance.ug.product.depend.account.api.callback;

/**
 * 登录回调
 */
public interface ILoginCallback {
    /**
     * 登录成功
     */
    void loginSuccess();

    /**
     * 登录失败
     *
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    void loginFailed(int errCode, String errMsg);
}
