// Stand-in for the maker's open ad SDK: its entry point. The stand-in fills every request with a
// plain placeholder ad and pretends nothing more.
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
