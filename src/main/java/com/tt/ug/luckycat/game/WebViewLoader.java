/*
 * Loads a URL into a WebView through a strategy chosen once, when the class is initialized. On
 * KitKat and later, javascript: URLs run through evaluateJavascript. Older versions and all other
 * URLs go to loadUrl, which gets the headers only when the map is non-empty. Load failures are
 * swallowed, and a null WebView is ignored.
 */
package com.tt.ug.luckycat.game;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

import java.util.Map;

public final class WebViewLoader {

    /**
     * Assigned in the static initializer and used for every loadUrl call.
     */
    static LoadStrategy strategy;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            strategy = new ModernLoadStrategy();
        } else {
            strategy = new LoadStrategy();
        }
    }

    public static void loadUrl(WebView webView, String url, Map<String, String> headers) {
        strategy.loadUrl(webView, url, headers);
    }

    private static void loadFileUrl(WebView webView, String htmlFile) {
        String url = "file:///" + htmlFile;
        webView.loadUrl(url);
    }

    private static void loadHtml(WebView webView, String html) {
        String mimeType = "text/html";
        String encoding = "utf-8";
        // The empty base URL is also passed as the history URL.
        String baseUrl = "";
        webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, baseUrl);
    }

    static class LoadStrategy {

        private LoadStrategy() {
        }

        public void loadUrl(WebView webView, final String url, Map<String, String> headers) {
            if (webView == null) {
                return;
            }

            try {
                if (headers == null || headers.isEmpty()) {
                    webView.loadUrl(url);
                } else {
                    webView.loadUrl(url, headers);
                }
            } catch (Throwable t) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static final class ModernLoadStrategy extends LoadStrategy {

        private ModernLoadStrategy() {
        }

        @Override
        public final void loadUrl(WebView webView, final String url, Map<String, String> headers) {
            if (webView == null) {
                return;
            }
            boolean success = false;
            // Only javascript: URLs try evaluateJavascript; a null url skips this step and goes to
            // loadUrl below.
            if (url != null && url.startsWith("javascript:")) {
                try {
                    // The null callback discards the script's result.
                    webView.evaluateJavascript(url, null);
                    success = true;
                } catch (Throwable ignored) {
                    if (ignored instanceof IllegalStateException) {
                        success = false;
                    }
                }

            }
            // If evaluation threw, or the URL is not a script, this falls back to loadUrl, so a
            // script URL still gets a second attempt that way.
            if (!success) {
                try {
                    if (headers == null || headers.isEmpty()) {
                        webView.loadUrl(url);
                    } else {
                        webView.loadUrl(url, headers);
                    }
                } catch (Throwable t) {
                }
            }
        }
    }
}
