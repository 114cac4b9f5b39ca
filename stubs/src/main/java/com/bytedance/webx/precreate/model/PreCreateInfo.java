// Stand-in for the maker's WebView pre-create SDK: one pool's settings and its ready WebViews.
package com.bytedance.webx.precreate.model;

import android.webkit.WebView;

import com.bytedance.webx.precreate.api.IWebViewFactory;

import java.util.ArrayDeque;
import java.util.Collection;

public class PreCreateInfo {

    private String type;
    private final IWebViewFactory webViewFactory;
    private final int size;
    private final boolean preCreateWebViewWhenRegister;
    /** The WebViews made ahead and not yet handed out, oldest first. Touched on the main thread. */
    private final ArrayDeque<WebView> webViews = new ArrayDeque<>();

    private PreCreateInfo(Builder builder) {
        webViewFactory = builder.webViewFactory;
        size = builder.size;
        preCreateWebViewWhenRegister = builder.preCreateWebViewWhenRegister;
    }

    /** The id the pool is registered under. */
    public String getType() {
        return type;
    }

    /** Set by PreCreateWebViewManager.registerWebView. */
    public void setType(String type) {
        this.type = type;
    }

    public Collection<WebView> getWebViews() {
        return webViews;
    }

    /** How many WebViews the pool keeps ready. */
    public int getSize() {
        return size;
    }

    public IWebViewFactory getWebViewFactory() {
        return webViewFactory;
    }

    public boolean isPreCreateWebViewWhenRegister() {
        return preCreateWebViewWhenRegister;
    }

    public static class Builder {
        private IWebViewFactory webViewFactory;
        private int size;
        private boolean preCreateWebViewWhenRegister;

        public Builder setWebViewFactory(IWebViewFactory factory) {
            this.webViewFactory = factory;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        /** true: fill the pool as soon as it is registered; false: after the first take. */
        public Builder preCreateWebViewWhenRegister(boolean preCreate) {
            this.preCreateWebViewWhenRegister = preCreate;
            return this;
        }

        public PreCreateInfo build() {
            return new PreCreateInfo(this);
        }
    }
}
