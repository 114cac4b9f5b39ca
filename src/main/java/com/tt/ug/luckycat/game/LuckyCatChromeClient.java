/*
 * A WebChromeClient for the game page that forwards load progress to the IViewListener, which can
 * use it to update the page. It can also copy the page title to the Activity and logs JavaScript
 * console messages in debug builds.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener;

public final class LuckyCatChromeClient extends WebChromeClient {
    private static final String TAG = "LuckyCatWebChromeClient";
    private boolean titleEnabled;
    private Activity activity;
    private IViewListener listener;
    private WebView webView;

    public LuckyCatChromeClient(WebView view, Activity activity, IViewListener listener) {
        this.activity = activity;
        this.webView = view;
        this.listener = listener;
    }

    public final void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (this.listener != null) {
            this.listener.updateProgress(view, newProgress);
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title is copied only after setTitleEnabled(true), with an Activity present and a
        // non-empty title, so an empty title never blanks the current one.
        if (this.titleEnabled && this.activity != null && !TextUtils.isEmpty(title)) {
            this.activity.setTitle(title);
        }
    }

    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        if (Logger.isDebug()) {
            Logger.debug(TAG, message + " -- line " + lineNumber);
        }
    }
}
