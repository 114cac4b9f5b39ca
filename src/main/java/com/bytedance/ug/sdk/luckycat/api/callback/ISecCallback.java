package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 安全上报回调，由宿主注入
 */
public interface ISecCallback {
    /**
     * @param scene 触发上报的场景
     */
    void report(String scene);
}
