// Stand-in for the maker's open ad SDK: makes the objects that load ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    /** The placeholder ads' views are built on {@code context}. */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
