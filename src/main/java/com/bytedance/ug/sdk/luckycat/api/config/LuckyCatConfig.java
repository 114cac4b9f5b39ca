/*
 * Holds the host's injected configuration: eighteen dependency interfaces plus debug, BOE and
 * old-JS-bridge flags, each read through a plain getter. Instances come only from the nested
 * Builder, since the constructor is private. The Builder creates one object up front, each setter
 * writes one field on it and returns the Builder for chaining, and build() hands back that same
 * object. Any dependency never set stays null and the three flags default to false, so code
 * reading this config must allow for missing parts.
 */
package com.bytedance.ug.sdk.luckycat.api.config;

import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatADConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAccountConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAppConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAppDownloadConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAuthConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatCommonAdConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatEventConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatExtensionConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatGeckoConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatJsBridgeConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatNetworkConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatPermissionConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatQrScanConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatRedDotConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatSettingConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatShareConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatUIConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatWebviewConfig;

/**
 * 聚合接入参数
 */
public class LuckyCatConfig {

    /**
     * Each dependency field is assigned only by its matching Builder setter, with no validation,
     * so null can be stored on purpose as well as left by default.
     */
    private ILuckyCatAccountConfig mAccountConfig;
    private ILuckyCatNetworkConfig mNetworkConfig;
    private ILuckyCatAppConfig mAppConfig;
    private ILuckyCatShareConfig mShareConfig;
    private ILuckyCatEventConfig mEventConfig;
    private ILuckyCatADConfig mADConfig;
    private ILuckyCatUIConfig mUIConfig;
    private ILuckyCatGeckoConfig mGeckoConfig;
    private ILuckyCatJsBridgeConfig mJsBridgeConfig;
    private ILuckyCatQrScanConfig mQrScanConfig;
    private ILuckyCatAuthConfig mAuthConfig;
    private ILuckyCatRedDotConfig mRedDotConfig;
    private ILuckyCatAppDownloadConfig mAppDownloadConfig;
    private ILuckyCatPermissionConfig mPermissionConfig;
    private ILuckyCatSettingConfig mSettingConfig;
    private ILuckyCatExtensionConfig mExtensionConfig;
    private ILuckyCatWebviewConfig mWebviewConfig;
    private ILuckyCatCommonAdConfig mLuckyCatCommonAdConfig;

    /**
     * Both default to false until setDebug or setBoe is called on the Builder.
     */
    private boolean mIsDebug;
    private boolean mIsBoe;

    /**
     * False by default; only setUseOldJsBridge changes it and isUseOldJsBridge reports it.
     */
    private boolean mUseOldJsBridge;

    /**
     * 返回webview配置
     *
     * @return
     */
    public ILuckyCatWebviewConfig getWebviewConfig() {
        // Returns the reference exactly as given to the Builder, or null if setWebviewConfig was
        // never called; every getter below works the same way on its own field.
        return mWebviewConfig;
    }

    /**
     * 返回网络接口配置
     *
     * @return
     */
    public ILuckyCatNetworkConfig getNetworkConfig() {
        return mNetworkConfig;
    }

    /**
     * 返回账号系统配置
     *
     * @return
     */
    public ILuckyCatAccountConfig getAccountConfig() {
        return mAccountConfig;
    }

    /**
     * 返回分享配置
     *
     * @return
     */
    public ILuckyCatShareConfig getShareConfig() {
        return mShareConfig;
    }

    /**
     * 返回app配置信息
     *
     * @return
     */
    public ILuckyCatAppConfig getAppConfig() {
        return mAppConfig;
    }

    /**
     * 返回UI相关配置
     *
     * @return
     */
    public ILuckyCatUIConfig getUIConfig() {
        return mUIConfig;
    }

    /**
     * 返回事件配置
     *
     * @return
     */
    public ILuckyCatEventConfig getEventConfig() {
        return mEventConfig;
    }

    /**
     * 返回广告相关配置
     *
     * @return
     */
    public ILuckyCatADConfig getADConfig() {
        return mADConfig;
    }

    /**
     * 返回gecko 配置
     *
     * @return
     */
    public ILuckyCatGeckoConfig getGeckoConfig() {
        return mGeckoConfig;
    }

    /**
     * 返回JsBridge 配置
     */
    public ILuckyCatJsBridgeConfig getJsBridgeConfig() {
        return mJsBridgeConfig;
    }

    /**
     * 返回QrScan 配置
     */
    public ILuckyCatQrScanConfig getQrScanConfig() {
        return mQrScanConfig;
    }

    /**
     * 返回auth 配置
     */
    public ILuckyCatAuthConfig getAuthConfig() {
        return mAuthConfig;
    }

    /**
     * 返回 RedDotConfig 配置
     */
    public ILuckyCatRedDotConfig getRedDotConfig() {
        return mRedDotConfig;
    }

    /**
     * 返回app下载config 配置
     *
     * @return
     */
    public ILuckyCatAppDownloadConfig getLuckyCatAppDownloadConfig() {
        // The getter is named getLuckyCatAppDownloadConfig while the matching setter is
        // setAppDownloadConfig; both use mAppDownloadConfig.
        return mAppDownloadConfig;
    }

    /**
     * 返回权限配置
     *
     * @return
     */
    public ILuckyCatPermissionConfig getPermissionConfig() {
        return mPermissionConfig;
    }

    /**
     * 返回设置配置
     *
     * @return
     */
    public ILuckyCatSettingConfig getSettingConfig() {
        return mSettingConfig;
    }

    /**
     * 返回扩展配置
     *
     * @return
     */
    public ILuckyCatExtensionConfig getExtensionConfig() {
        return mExtensionConfig;
    }

    /**
     * 返回广告逻辑的配置
     *
     * @return
     */
    public ILuckyCatCommonAdConfig getLuckyCatCommonAdConfig() {
        // Backed by mLuckyCatCommonAdConfig, which is set through setLuckyCatCommonAdConfig and is
        // a separate field from mADConfig returned by getADConfig.
        return mLuckyCatCommonAdConfig;
    }

    /**
     * 返回是否Debug
     *
     * @return
     */
    public boolean isDebug() {
        return mIsDebug;
    }

    /**
     * 返回是否是BOE环境
     *
     * @return
     */
    public boolean isBoe() {
        return mIsBoe;
    }

    /**
     * 是否使用老的JS BRIDGE
     *
     * @return
     */
    public boolean isUseOldJsBridge() {
        return mUseOldJsBridge;
    }

    /**
     * Private, so outside code must go through Builder; Builder, being nested, may still call it.
     */
    private LuckyCatConfig() {

    }

    /**
     * Setters may be called in any order and any number of times; a later call to the same setter
     * replaces the earlier value, because each one just overwrites a field.
     */
    public static class Builder {
        /**
         * Created once in the constructor and never replaced, so every setter and build() act on
         * this single object.
         */
        private LuckyCatConfig luckycatConfig;

        public Builder() {
            // Allocating the target here lets each setter write the field directly instead of
            // keeping its own copy in the Builder.
            luckycatConfig = new LuckyCatConfig();
        }

        /**
         * 设置webview配置
         *
         * @param webviewConfig
         * @return
         */
        public Builder setWebviewConfig(ILuckyCatWebviewConfig webviewConfig) {
            // Writing a private field of the outer class is allowed because Builder is nested
            // inside LuckyCatConfig; each setter below follows this pattern.
            luckycatConfig.mWebviewConfig = webviewConfig;
            return this;
        }

        /**
         * 设置账号系统配置
         *
         * @param accountConfig
         * @return
         */
        public Builder setAccountConfig(ILuckyCatAccountConfig accountConfig) {
            luckycatConfig.mAccountConfig = accountConfig;
            return this;
        }

        /**
         * 设置网络接口配置
         *
         * @param networkConfig
         * @return
         */
        public Builder setNetworkConfig(ILuckyCatNetworkConfig networkConfig) {
            luckycatConfig.mNetworkConfig = networkConfig;
            return this;
        }

        /**
         * 设置app配置
         *
         * @param appConfig
         * @return
         */
        public Builder setAppConfig(ILuckyCatAppConfig appConfig) {
            luckycatConfig.mAppConfig = appConfig;
            return this;
        }


        /**
         * 设置分享相关配置
         *
         * @param shareConfig
         * @return
         */
        public Builder setShareConfig(ILuckyCatShareConfig shareConfig) {
            luckycatConfig.mShareConfig = shareConfig;
            return this;
        }

        /**
         * 设置事件相关配置
         *
         * @param eventConfig
         * @return
         */
        public Builder setEventConfig(ILuckyCatEventConfig eventConfig) {
            luckycatConfig.mEventConfig = eventConfig;
            return this;
        }

        /**
         * 设置UI相关配置
         *
         * @param uiConfig
         * @return
         */
        public Builder setUIConfig(ILuckyCatUIConfig uiConfig) {
            luckycatConfig.mUIConfig = uiConfig;
            return this;
        }

        /**
         * 设置广告相关配置
         *
         * @param adConfig
         * @return
         */
        public Builder setADConfig(ILuckyCatADConfig adConfig) {
            luckycatConfig.mADConfig = adConfig;
            return this;
        }

        /**
         * 设置Gecko相关配置
         *
         * @param geckoConfig
         * @return
         */
        public Builder setGeckoConfig(ILuckyCatGeckoConfig geckoConfig) {
            luckycatConfig.mGeckoConfig = geckoConfig;
            return this;
        }

        /**
         * 设置jsBridge相关配置
         *
         * @param jsBridgeConfig
         * @return
         */
        public Builder setJsBridgeConfig(ILuckyCatJsBridgeConfig jsBridgeConfig) {
            luckycatConfig.mJsBridgeConfig = jsBridgeConfig;
            return this;
        }

        /**
         * 设置QrScan相关配置
         *
         * @param qrScanConfig
         * @return
         */
        public Builder setQrScanConfig(ILuckyCatQrScanConfig qrScanConfig) {
            luckycatConfig.mQrScanConfig = qrScanConfig;
            return this;
        }

        /**
         * 设置auth 相关配置
         */
        public Builder setAuthConfig(ILuckyCatAuthConfig authConfig) {
            luckycatConfig.mAuthConfig = authConfig;
            return this;
        }


        /**
         * 设置RedDot 相关配置
         */
        public Builder setRedDotConfig(ILuckyCatRedDotConfig redDotConfig) {
            luckycatConfig.mRedDotConfig = redDotConfig;
            return this;
        }

        /**
         * 设置permission相关配置
         *
         * @param permissionConfig
         * @return
         */
        public Builder setPermissionConfig(ILuckyCatPermissionConfig permissionConfig) {
            luckycatConfig.mPermissionConfig = permissionConfig;
            return this;
        }

        /**
         * 设置setting相关配置
         *
         * @param settingConfig
         * @return
         */
        public Builder setSettingConfig(ILuckyCatSettingConfig settingConfig) {
            luckycatConfig.mSettingConfig = settingConfig;
            return this;
        }

        /**
         * 设置扩展配置
         *
         * @param extensionConfig
         * @return
         */
        public Builder setExtensionConfig(ILuckyCatExtensionConfig extensionConfig) {
            luckycatConfig.mExtensionConfig = extensionConfig;
            return this;
        }

        /**
         * 是否Debug 模式
         *
         * @param isDebug
         * @return
         */
        public Builder setDebug(boolean isDebug) {
            // The flag is a plain boolean, so calling setDebug(false) after setDebug(true) turns
            // it back off.
            luckycatConfig.mIsDebug = isDebug;
            return this;
        }

        /**
         * 设置是否BOE模式
         *
         * @param isBoe
         * @return
         */
        public Builder setBoe(boolean isBoe) {
            luckycatConfig.mIsBoe = isBoe;
            return this;
        }

        /**
         * 设置App Download Config
         *
         * @param appDownloadConfig
         * @return
         */
        public Builder setAppDownloadConfig(ILuckyCatAppDownloadConfig appDownloadConfig) {
            luckycatConfig.mAppDownloadConfig = appDownloadConfig;
            return this;
        }

        /**
         * 是否要使用老的JSBridge方式
         *
         * @param useOld
         * @return
         */
        public Builder setUseOldJsBridge(boolean useOld) {
            // Only the boolean is stored here; nothing in this class acts on it.
            luckycatConfig.mUseOldJsBridge = useOld;
            return this;
        }

        /**
         * 设置广告config
         *
         * @param luckyCatCommonAdConfig
         * @return
         */
        public Builder setLuckyCatCommonAdConfig(ILuckyCatCommonAdConfig luckyCatCommonAdConfig) {
            // Kept apart from setADConfig: the two setters fill different fields and neither
            // affects the other.
            luckycatConfig.mLuckyCatCommonAdConfig = luckyCatCommonAdConfig;
            return this;
        }

        /**
         * 创建LuckyCatConfig
         *
         * @return
         */
        public LuckyCatConfig build() {
            // Returns the object the setters have been filling, not a copy, so setter calls made
            // on this Builder after build() still change the returned config, and calling build()
            // twice gives the same instance.
            return luckycatConfig;
        }

    }
}
