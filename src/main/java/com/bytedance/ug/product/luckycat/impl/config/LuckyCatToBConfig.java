/*
 * Settings object whose only constructor is private, so instances come from Builder; its setters
 * write fields directly and return the builder for chaining. build fills in a default
 * WebviewConfig when none was set, which is what lets getWebviewConfig promise non-null. Other
 * unset fields keep their Java defaults of null, false or 0.
 */
package com.bytedance.ug.product.luckycat.impl.config;

import com.bytedance.ug.product.depend.account.api.IAccountConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatCommonAdConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatWebviewConfig;
import com.tt.ug.luckycat.game.WebviewConfig;

/**
 * 宿主传给 LuckyCatToBSDK.init 的接入参数，通过 Builder 创建
 */
public class LuckyCatToBConfig {

    private IAccountConfig mAccountService;
    private ILuckyCatImageLoader mImageLoader;
    private ILuckyCatWebviewConfig mWebviewConfig;
    private ILuckyCatCommonAdConfig mLuckyCatCommonAdConfig;
    private boolean mIsDebug;
    /**
     * LuckyCatToBConfigManager reads this to redirect every request, using only its scheme and
     * authority.
     */
    private String mServerBaseUrl;
    /**
     * Stays 0 when setAppId is never called, and that 0 is then sent as the aid parameter.
     */
    private int mAppId;

    private LuckyCatToBConfig() {
    }

    /**
     * 宿主的账号服务，为 null 时使用 SDK 内置的账号服务
     */
    public IAccountConfig getAccountService() {
        return mAccountService;
    }

    /**
     * 宿主的图片加载，为 null 时只显示默认图
     */
    public ILuckyCatImageLoader getLuckyCatImageLoader() {
        return mImageLoader;
    }

    /**
     * webview 配置，不会为 null
     */
    public ILuckyCatWebviewConfig getWebviewConfig() {
        return mWebviewConfig;
    }

    public ILuckyCatCommonAdConfig getLuckyCatCommonAdConfig() {
        return mLuckyCatCommonAdConfig;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    /**
     * 服务端地址，如 http://host:port；设置后 SDK 的所有请求都发往这里，为空时使用默认域名
     */
    public String getServerBaseUrl() {
        return mServerBaseUrl;
    }

    /**
     * 宿主的应用 id（aid）
     */
    public int getAppId() {
        return mAppId;
    }

    public static class Builder {
        /**
         * The single instance every setter writes to; build returns it without copying, so setters
         * called after build also change the config already handed out.
         */
        private LuckyCatToBConfig config;

        public Builder() {
            config = new LuckyCatToBConfig();
        }

        /**
         * 设置账号服务
         */
        public Builder setAccountService(IAccountConfig accountService) {
            config.mAccountService = accountService;
            return this;
        }

        /**
         * 设置图片加载
         */
        public Builder setLuckyCatImageLoader(ILuckyCatImageLoader imageLoader) {
            config.mImageLoader = imageLoader;
            return this;
        }

        /**
         * 设置 webview 配置，不设置时不使用 TTWebView、不预创建
         */
        public Builder setWebviewConfig(ILuckyCatWebviewConfig webviewConfig) {
            config.mWebviewConfig = webviewConfig;
            return this;
        }

        /**
         * 设置通用广告配置
         */
        public Builder setLuckyCatCommonAdConfig(ILuckyCatCommonAdConfig commonAdConfig) {
            config.mLuckyCatCommonAdConfig = commonAdConfig;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.mIsDebug = debug;
            return this;
        }

        /**
         * 设置服务端地址，如 http://host:port
         */
        public Builder setServerBaseUrl(String serverBaseUrl) {
            // Stored as given; trimming and parsing happen only when a request is sent.
            config.mServerBaseUrl = serverBaseUrl;
            return this;
        }

        /**
         * 设置宿主的应用 id（aid）
         */
        public Builder setAppId(int appId) {
            config.mAppId = appId;
            return this;
        }

        public LuckyCatToBConfig build() {
            // Only fills the gap; a WebviewConfig set by the host is kept as is.
            if (config.mWebviewConfig == null) {
                config.mWebviewConfig = new WebviewConfig(false, false);
            }
            return config;
        }
    }

}
