/*
 * An immutable holder that returns the two flags it was built with.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatWebviewConfig;

/**
 * The two webview flags of the host's config.
 */
public final class WebviewConfig implements ILuckyCatWebviewConfig {

    /**
     * Both fields are final and set once, so an instance's answers never change.
     */
    private final boolean ttWebview;

    private final boolean needPrecreate;

    public WebviewConfig(boolean ttWebview, boolean needPrecreate) {
        this.ttWebview = ttWebview;
        this.needPrecreate = needPrecreate;
    }

    @Override
    public boolean isTTwebview() {
        return ttWebview;
    }

    @Override
    public boolean isNeedPrecreate() {
        return needPrecreate;
    }
}
