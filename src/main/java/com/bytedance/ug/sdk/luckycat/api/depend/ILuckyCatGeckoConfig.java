/*
 * Mirrors WebViewClient's two shouldInterceptRequest overloads so the host can answer requests.
 */
package com.bytedance.ug.sdk.luckycat.api.depend;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * 离线资源接口，需要外部注入；返回 null 表示走网络
 */
public interface ILuckyCatGeckoConfig {
    WebResourceResponse shouldInterceptRequest(WebView webView, String url);

    /**
     * Unlike the url overload, this one exposes method and headers.
     */
    WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request);
}
