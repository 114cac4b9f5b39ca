// Stand-in for the maker's JS bridge SDK: "x.unsubscribeEvent", a page stops the events of a name.
package com.bytedance.ies.xbridge.event.bridge;

import com.bytedance.ies.xbridge.XBridgePlatformType;
import com.bytedance.ies.xbridge.XReadableMap;
import com.bytedance.ies.xbridge.api.IContainerIDProvider;
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod;
import com.bytedance.ies.xbridge.event.EventCenter;
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory;

import java.util.LinkedHashMap;

public class XUnsubscribeEventMethod extends XCoreBridgeMethod {
    @Override
    public String getName() {
        return "x.unsubscribeEvent";
    }

    @Override
    public Access getAccess() {
        return Access.PUBLIC;
    }

    @Override
    public void handle(XReadableMap params, Callback callback, XBridgePlatformType type) {
        String eventName = params.getString("eventName");
        if (eventName.isEmpty()) {
            onFailure(callback, 0, "eventName is empty");
            return;
        }
        XContextProviderFactory factory = getContextProviderFactory();
        IContainerIDProvider container = factory != null ? factory.provideInstance(IContainerIDProvider.class) : null;
        if (container == null) {
            onFailure(callback, 0, "container not provided");
            return;
        }
        EventCenter.unsubscribe(container.provideContainerID(), eventName);
        onSuccess(callback, new LinkedHashMap<String, Object>());
    }
}
