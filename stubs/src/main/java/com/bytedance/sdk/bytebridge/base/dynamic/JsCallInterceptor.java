// Stand-in for the maker's JS bridge SDK: the handlers of one WebView, by method name.
package com.bytedance.sdk.bytebridge.base.dynamic;

import com.bytedance.sdk.bytebridge.base.ByteBridge;

import java.util.HashMap;
import java.util.Map;

public class JsCallInterceptor {
    private final Map<String, JsCallHandler> handlers = new HashMap<>();

    /**
     * Registers a handler; a later one for the same name replaces it. Privileges ("public",
     * "protected", "private") are not told apart: the WebViews bridged here are the SDK's own
     * pages, which may call every level.
     */
    public synchronized void registerJsHandlerWithPrivilege(String name, JsCallHandler handler, String privilege) {
        handlers.put(name, handler);
    }

    /** The handler for a called name, or null when none is registered. */
    public synchronized JsCallHandler getHandler(String name) {
        JsCallHandler handler = handlers.get(name);
        int dot = name.lastIndexOf('.');
        if (handler == null && dot >= 0 && ByteBridge.getConfig().isIgnoreNameSpace()) {
            handler = handlers.get(name.substring(dot + 1));
        }
        return handler;
    }
}
