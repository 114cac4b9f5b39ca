package com.bytedance.ug.sdk.luckycat.api.depend;

import com.bytedance.ug.sdk.luckycat.api.callback.IAuthCallback;

/**
 * 第三方授权接口，需要外部注入
 */
public interface ILuckyCatAuthConfig {
    /**
     * 微信授权
     */
    void authWechat(IAuthCallback callback);

    /**
     * 支付宝授权
     *
     * @param scene    场景
     * @param callback 结果回调
     */
    void authAlipay(String scene, IAuthCallback callback);
}
