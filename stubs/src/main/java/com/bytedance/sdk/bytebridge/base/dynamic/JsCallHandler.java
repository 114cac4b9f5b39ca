// Stand-in for the maker's JS bridge SDK: native code that answers one method name called by a page.
package com.bytedance.sdk.bytebridge.base.dynamic;

import com.bytedance.sdk.bytebridge.base.context.AbsBridgeContext;

import org.json.JSONObject;

public interface JsCallHandler {
    /** Runs on the main thread; params is the call's "params" object (empty when the page sent none). */
    void onCall(JSONObject params, AbsBridgeContext context);
}
