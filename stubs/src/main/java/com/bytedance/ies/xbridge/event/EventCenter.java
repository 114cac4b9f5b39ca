// Stand-in for the maker's JS bridge SDK: the event bus between pages (x.subscribeEvent / x.publishEvent).
package com.bytedance.ies.xbridge.event;

import com.bytedance.ies.xbridge.XBridgeMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EventCenter {
    /** event name -> container id -> the container's event delegate */
    private static final Map<String, Map<String, XBridgeMethod.JsEventDelegate>> subscribers = new HashMap<>();

    private EventCenter() {
    }

    public static synchronized void subscribe(String containerId, String eventName, XBridgeMethod.JsEventDelegate delegate) {
        Map<String, XBridgeMethod.JsEventDelegate> containers = subscribers.get(eventName);
        if (containers == null) {
            containers = new LinkedHashMap<>();
            subscribers.put(eventName, containers);
        }
        containers.put(containerId, delegate);
    }

    public static synchronized void unsubscribe(String containerId, String eventName) {
        Map<String, XBridgeMethod.JsEventDelegate> containers = subscribers.get(eventName);
        if (containers != null) {
            containers.remove(containerId);
            if (containers.isEmpty()) {
                subscribers.remove(eventName);
            }
        }
    }

    /** Delivers the event to every container subscribed to its name. */
    public static void enqueueEvent(Event event) {
        List<XBridgeMethod.JsEventDelegate> targets;
        synchronized (EventCenter.class) {
            Map<String, XBridgeMethod.JsEventDelegate> containers = subscribers.get(event.getEventName());
            targets = containers != null ? new ArrayList<>(containers.values()) : new ArrayList<XBridgeMethod.JsEventDelegate>();
        }
        for (XBridgeMethod.JsEventDelegate delegate : targets) {
            delegate.sendJsEvent(event.getEventName(), event.getParams());
        }
    }

    /** Drops every subscription of a container that is gone. */
    public static synchronized void release(String containerId) {
        Iterator<Map<String, XBridgeMethod.JsEventDelegate>> it = subscribers.values().iterator();
        while (it.hasNext()) {
            Map<String, XBridgeMethod.JsEventDelegate> containers = it.next();
            containers.remove(containerId);
            if (containers.isEmpty()) {
                it.remove();
            }
        }
    }
}
