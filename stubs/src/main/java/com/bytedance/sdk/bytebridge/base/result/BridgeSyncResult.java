// Stand-in for the maker's JS bridge SDK: the result of a call, as sent back to the page.
package com.bytedance.sdk.bytebridge.base.result;

import org.json.JSONObject;

public final class BridgeSyncResult {
    private final JSONObject data;

    private BridgeSyncResult(JSONObject data) {
        this.data = data;
    }

    public static BridgeSyncResult createSyncResult(JSONObject data) {
        return new BridgeSyncResult(data);
    }

    public JSONObject getData() {
        return data;
    }
}
