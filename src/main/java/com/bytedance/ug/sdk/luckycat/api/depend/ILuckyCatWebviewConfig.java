package com.bytedance.ug.sdk.luckycat.api.depend;

/**
 * WebView 相关配置
 */
public interface ILuckyCatWebviewConfig {
    /**
     * 是否使用 TTWebView
     */
    boolean isTTwebview();

    /**
     * 是否预创建 WebView
     */
    boolean isNeedPrecreate();
}
