/*
 * Implementations compile without overriding anything, since the sole method has a default body.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

/**
 * 通用广告配置，宿主可按需覆盖
 */
public interface ILuckyCatCommonAdConfig {
    /**
     * 是否拦截开屏/插屏广告，默认不拦截
     */
    default boolean onInterceptScreenAd() {
        return false;
    }
}
