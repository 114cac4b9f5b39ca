/*
 * Each instance applies its settings in its own constructor, so pooled and on-demand views start
 * out alike.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView of the SDK's pages, made on demand or by the pre-create pool: scripts and DOM
 * storage on (the pages are script apps talking to the JS bridge), http resources allowed in
 * https pages, and the SDK's version at the end of the user agent.
 */
public class WebViewImpl extends WebView {

    public WebViewImpl(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The mixed-content setting exists only from API 21; older versions keep the platform
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        SchemaValidator.appendUserAgent(this);
    }
}
