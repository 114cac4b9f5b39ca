// Stand-in for the maker's JS bridge SDK: attaches every registered method class to one page's bridge.
package com.bytedance.ies.xbridge.platform.web;

import com.bytedance.ies.xbridge.XBridge;
import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ies.xbridge.XBridgePlatformType;
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory;
import com.bytedance.ies.xbridge.platform.web.api.IH5JsBridge;
import com.bytedance.ies.xbridge.platform.web.api.IJsCallListener;
import com.bytedance.ies.xbridge.platform.web.inner.ReadableMapImpl;

import org.json.JSONObject;

public final class XBridgeWebStarter {
    private XBridgeWebStarter() {
    }

    /**
     * Makes a new instance of every method class registered for the web, gives it the page's
     * factory and registers it on the bridge. A call then runs the listener's onCall, the method's
     * handle, and on the method's answer the listener's onPostCall and the callback into the page.
     */
    public static void registerXBridgeModuleBridge(XContextProviderFactory factory, final IH5JsBridge bridge,
            final IJsCallListener listener) {
        for (Class<? extends XBridgeMethod> clazz : XBridge.getMethods(XBridgePlatformType.WEB)) {
            final XBridgeMethod method;
            try {
                method = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("bridge method needs a public no-arg constructor: " + clazz.getName(), e);
            }
            method.setProviderFactory(factory);
            bridge.registerJavaMethod(method, (params, context) -> {
                if (listener != null) {
                    listener.onCall(params, context);
                }
                method.handle(new ReadableMapImpl(params), result -> {
                    if (listener != null) {
                        listener.onPostCall(method, result);
                    }
                    bridge.invokeJsCallback(context, new JSONObject(result));
                }, XBridgePlatformType.WEB);
            });
        }
    }
}
