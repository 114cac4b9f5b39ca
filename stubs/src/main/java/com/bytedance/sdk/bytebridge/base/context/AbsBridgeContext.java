// Stand-in for the maker's JS bridge SDK: one call from a page, which knows how to answer it.
package com.bytedance.sdk.bytebridge.base.context;

import com.bytedance.sdk.bytebridge.base.result.BridgeSyncResult;

public abstract class AbsBridgeContext {
    private final String name;

    protected AbsBridgeContext(String name) {
        this.name = name;
    }

    /** The name of the method the page called. */
    public String getName() {
        return name;
    }

    /** Sends the result back to the page that made this call. */
    public abstract void monitorAndCallback(BridgeSyncResult result);
}
