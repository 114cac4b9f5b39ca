// Stand-in for the maker's JS bridge SDK: a native method that pages can call by name.
// An abstract class rather than an interface so that subclasses see Callback, Access and
// JsEventDelegate by their simple names, as the SDK's methods write them.
package com.bytedance.ies.xbridge;

import com.bytedance.ies.xbridge.model.context.XContextProviderFactory;

import java.util.Map;

public abstract class XBridgeMethod {
    /** The name pages call. */
    public abstract String getName();

    public abstract Access getAccess();

    /** Given by the bridge before any call: the objects of the page the method serves. */
    public abstract void setProviderFactory(XContextProviderFactory factory);

    /** Runs on the main thread; the method answers through the callback, at once or later. */
    public abstract void handle(XReadableMap params, Callback callback, XBridgePlatformType type);

    /** Takes the method's result, {"code", "data", "message"}, back to the page. */
    public interface Callback {
        void invoke(Map<String, Object> result);
    }

    public enum Access {
        PUBLIC,
        PROTECT,
        PRIVATE
    }

    /** Sends an event to the page of one container. */
    public interface JsEventDelegate {
        void sendJsEvent(String eventName, XReadableMap params);
    }
}
