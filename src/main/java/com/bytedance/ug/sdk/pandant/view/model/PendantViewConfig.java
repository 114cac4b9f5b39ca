/*
 * Holds the four host collaborators plus a debug flag until PendantViewSDK.init passes them to
 * PendantViewConfigManager. It can be filled through plain setters or through the nested Builder;
 * both write the same fields. Any collaborator may be left null, and the manager treats null as
 * absent.
 */
package com.bytedance.ug.sdk.pandant.view.model;

import com.tt.ug.luckycat.game.ActivityOpener;
import com.tt.ug.luckycat.game.EventSink;
import com.tt.ug.luckycat.game.ExtraConfig;
import com.tt.ug.luckycat.game.PendantNetworkConfig;

public class PendantViewConfig {

    private PendantNetworkConfig mNetworkConfig;
    private EventSink mEventConfig;
    private ActivityOpener mAccountConfig;
    private ExtraConfig mExtraConfig;
    /**
     * Defaults to false until setDebug or setIsDebug is called.
     */
    private boolean mIsDebug;

    public PendantNetworkConfig getNetworkConfig() {
        return mNetworkConfig;
    }

    public void setNetworkConfig(PendantNetworkConfig networkConfig) {
        mNetworkConfig = networkConfig;
    }

    public EventSink getEventConfig() {
        return mEventConfig;
    }


    public void setEventConfig(EventSink eventConfig) {
        mEventConfig = eventConfig;
    }

    public ActivityOpener getAccountConfig() {
        return mAccountConfig;
    }

    public void setAccountConfig(ActivityOpener accountConfig) {
        mAccountConfig = accountConfig;
    }

    public ExtraConfig getExtraConfig() {
        return mExtraConfig;
    }

    public void setExtraConfig(ExtraConfig extraConfig) {
        mExtraConfig = extraConfig;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    /**
     * The builder creates one PendantViewConfig in its constructor and writes straight into its
     * fields. build returns that same object, not a copy, so setter calls after build still change
     * it, and calling build twice returns one shared instance.
     */
    public static class Builder {
        private PendantViewConfig mConfig;

        public Builder() {
            mConfig = new PendantViewConfig();
        }

        public Builder setNetworkConfig(PendantNetworkConfig networkConfig) {
            mConfig.mNetworkConfig = networkConfig;
            return this;
        }

        public Builder setEventConfig(EventSink eventConfig) {
            mConfig.mEventConfig = eventConfig;
            return this;
        }

        public Builder setAccountConfig(ActivityOpener accountConfig) {
            mConfig.mAccountConfig = accountConfig;
            return this;
        }

        public Builder setExtraConfig(ExtraConfig extraConfig) {
            mConfig.mExtraConfig = extraConfig;
            return this;
        }

        public Builder setIsDebug(boolean isDebug) {
            mConfig.mIsDebug = isDebug;
            return this;
        }

        public PendantViewConfig build() {
            return mConfig;
        }
    }
}
