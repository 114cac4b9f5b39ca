package com.bytedance.ug.sdk.luckycat.api.depend;

/**
 * 扩展能力接口，需要外部注入
 */
public interface ILuckyCatExtensionConfig {
    /**
     * 前端上报的激活状态
     *
     * @param scene  场景
     * @param status 状态
     */
    void activate(String scene, int status);

    /**
     * 同步服务端时间
     *
     * @param serverTime 服务端时间
     */
    void syncTime(String serverTime);
}
