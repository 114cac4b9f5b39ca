/*
 * Serves WebView resources through the host's offline-package config. loadResource reads the
 * config that setGeckoConfig stored and delegates to it. It returns null while no config is set.
 */
package com.tt.ug.luckycat.game;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatGeckoConfig;

/**
 * Serves a page's resources from the host's offline packages (its {@link ILuckyCatGeckoConfig}),
 * once {@link WebOfflineManager} has handed that config over at init. Without one every resource
 * goes to the network.
 */
public final class GeckoResourceLoader {
    private static final GeckoResourceLoader INSTANCE = new GeckoResourceLoader();

    /**
     * volatile, because it is written once at init and then read on WebView resource threads.
     */
    private volatile ILuckyCatGeckoConfig geckoConfig;

    public static GeckoResourceLoader getInstance() {
        return INSTANCE;
    }

    void setGeckoConfig(ILuckyCatGeckoConfig geckoConfig) {
        this.geckoConfig = geckoConfig;
    }

    /**
     * Called from the WebView's resource thread; null means "load it from the network".
     */
    public WebResourceResponse loadResource(WebView webView, String url) {
        // The field is read once, so the null check and the call use the same config.
        ILuckyCatGeckoConfig config = geckoConfig;
        if (config == null) {
            return null;
        }
        return config.shouldInterceptRequest(webView, url);
    }
}
