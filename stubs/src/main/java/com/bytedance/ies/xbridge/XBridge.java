// Stand-in for the maker's JS bridge SDK: the process-wide list of method classes offered to pages.
package com.bytedance.ies.xbridge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class XBridge {
    private static final Map<Class<? extends XBridgeMethod>, XBridgePlatformType> methods = new LinkedHashMap<>();

    private XBridge() {
    }

    public static void registerMethod(Class<? extends XBridgeMethod> clazz) {
        registerMethod(clazz, XBridgePlatformType.ALL);
    }

    public static synchronized void registerMethod(Class<? extends XBridgeMethod> clazz, XBridgePlatformType type) {
        methods.put(clazz, type);
    }

    /** The classes registered for the platform or for ALL, in registration order. */
    public static synchronized List<Class<? extends XBridgeMethod>> getMethods(XBridgePlatformType platform) {
        List<Class<? extends XBridgeMethod>> result = new ArrayList<>();
        for (Map.Entry<Class<? extends XBridgeMethod>, XBridgePlatformType> entry : methods.entrySet()) {
            if (entry.getValue() == XBridgePlatformType.ALL || entry.getValue() == platform) {
                result.add(entry.getKey());
            }
        }
        return result;
    }
}
