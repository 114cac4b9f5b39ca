// Stand-in for the maker's JS bridge SDK: "x.publishEvent", a page sends an event to every subscribed page.
package com.bytedance.ies.xbridge.event.bridge;

import com.bytedance.ies.xbridge.XBridgePlatformType;
import com.bytedance.ies.xbridge.XReadableMap;
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod;
import com.bytedance.ies.xbridge.event.Event;
import com.bytedance.ies.xbridge.event.EventCenter;

import java.util.LinkedHashMap;

public class XPublishEventMethod extends XCoreBridgeMethod {
    @Override
    public String getName() {
        return "x.publishEvent";
    }

    @Override
    public Access getAccess() {
        return Access.PUBLIC;
    }

    /** params: eventName, and the event's own "params" object. */
    @Override
    public void handle(XReadableMap params, Callback callback, XBridgePlatformType type) {
        String eventName = params.getString("eventName");
        if (eventName.isEmpty()) {
            onFailure(callback, 0, "eventName is empty");
            return;
        }
        EventCenter.enqueueEvent(new Event(eventName, System.currentTimeMillis(), params.getMap("params")));
        onSuccess(callback, new LinkedHashMap<String, Object>());
    }
}
