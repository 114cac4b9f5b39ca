// Stand-in for the maker's open ad SDK: one ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private final String codeId;
    private final boolean supportDeepLink;
    private final TTAdLoadType adLoadType;
    private final String userData;
    private final int adCount;
    private final float expressViewWidth;
    private final float expressViewHeight;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        supportDeepLink = builder.supportDeepLink;
        adLoadType = builder.adLoadType;
        userData = builder.userData;
        adCount = builder.adCount;
        expressViewWidth = builder.expressViewWidth;
        expressViewHeight = builder.expressViewHeight;
    }

    /** How many ads the request asks for, at least one. */
    int getAdCount() {
        return Math.max(adCount, 1);
    }

    /** Width in dp the caller accepts for an express ad, 0 when not given. */
    float getExpressViewWidth() {
        return expressViewWidth;
    }

    /** Height in dp the caller accepts for an express ad, 0 when not given. */
    float getExpressViewHeight() {
        return expressViewHeight;
    }

    public static class Builder {
        private String codeId;
        private boolean supportDeepLink;
        private TTAdLoadType adLoadType;
        private String userData;
        private int adCount;
        private float expressViewWidth;
        private float expressViewHeight;

        /** The ad slot (rit) id. */
        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType adLoadType) {
            this.adLoadType = adLoadType;
            return this;
        }

        /** The media's JSON array of {name, value} pairs sent along with the request. */
        public Builder setUserData(String userData) {
            this.userData = userData;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        /** Accepted express view size in dp; a height of 0 lets the ad choose it. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressViewWidth = width;
            this.expressViewHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
