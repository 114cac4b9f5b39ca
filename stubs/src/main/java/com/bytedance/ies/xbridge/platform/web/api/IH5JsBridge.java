// Stand-in for the maker's JS bridge SDK: the WebView side a bridge method is attached to.
package com.bytedance.ies.xbridge.platform.web.api;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.sdk.bytebridge.base.context.AbsBridgeContext;
import com.bytedance.sdk.bytebridge.base.dynamic.JsCallHandler;

import org.json.JSONObject;

public interface IH5JsBridge {
    /** Sends a method's result back to the page of the call. */
    void invokeJsCallback(AbsBridgeContext context, JSONObject result);

    /** Makes the method callable by the page under its name. */
    void registerJavaMethod(XBridgeMethod method, JsCallHandler handler);
}
