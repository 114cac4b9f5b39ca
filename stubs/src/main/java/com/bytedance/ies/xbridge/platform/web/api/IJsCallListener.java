// Stand-in for the maker's JS bridge SDK: watches every call of a page and every result.
package com.bytedance.ies.xbridge.platform.web.api;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.sdk.bytebridge.base.context.AbsBridgeContext;

import org.json.JSONObject;

import java.util.Map;

public interface IJsCallListener {
    /** Before the method runs. */
    void onCall(JSONObject params, AbsBridgeContext context);

    /** When the method answers, before the result goes to the page. */
    void onPostCall(XBridgeMethod method, Map<String, Object> result);
}
