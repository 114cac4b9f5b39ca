// Stand-in for the maker's vk ad SDK: makes the objects that load ads.
package com.bykv.vk.openvk;

import android.content.Context;

public class TTVfManager {

    TTVfManager() {
    }

    /** The placeholder ads' views are built on {@code context}. */
    public TTVfNative createVfNative(Context context) {
        return new TTVfNative(context);
    }
}
