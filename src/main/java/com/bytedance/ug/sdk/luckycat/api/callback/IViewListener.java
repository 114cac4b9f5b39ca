/*
 * Declares the callbacks a listener gets about a WebView: HTML and page start or finish, load
 * progress and error codes, plus requests to reload, dismiss loading, update page state, intercept
 * close or back press, and return its WebView.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import android.webkit.WebView;

import com.tt.ug.luckycat.game.LoadReason;

public interface IViewListener {
    public void onWebviewHtmlFinished(WebView webView);

    public void updateProgress(WebView webView, int newProgress);

    public void onWebViewPageStarted(WebView webView, String url);

    public void onWebViewPageFinished(WebView webView, String url);

    public void showErrorView(WebView webView, int errorCode);

    public boolean interceptClose();

    public void updatePageState(boolean success, long beginTime);

    public void loadUrl(LoadReason loadReason);

    public void dismissLoading(String url);

    public boolean onBackPressIntercept();

    public WebView getWebview();
}
