// Stand-in for the maker's JS bridge SDK: "x.subscribeEvent", a page asks for the events of a name.
package com.bytedance.ies.xbridge.event.bridge;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ies.xbridge.XBridgePlatformType;
import com.bytedance.ies.xbridge.XReadableMap;
import com.bytedance.ies.xbridge.api.IContainerIDProvider;
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod;
import com.bytedance.ies.xbridge.event.EventCenter;
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory;

import java.util.LinkedHashMap;

public class XSubscribeEventMethod extends XCoreBridgeMethod {
    @Override
    public String getName() {
        return "x.subscribeEvent";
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
        XBridgeMethod.JsEventDelegate delegate = factory != null ? factory.provideInstance(XBridgeMethod.JsEventDelegate.class) : null;
        if (container == null || delegate == null) {
            onFailure(callback, 0, "container not provided");
            return;
        }
        EventCenter.subscribe(container.provideContainerID(), eventName, delegate);
        onSuccess(callback, new LinkedHashMap<String, Object>());
    }
}
