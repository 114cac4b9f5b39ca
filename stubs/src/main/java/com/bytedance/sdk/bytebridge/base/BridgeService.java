// Stand-in for the maker's JS bridge SDK: the service a host hands to ByteBridge to supply its configuration.
package com.bytedance.sdk.bytebridge.base;

import com.bytedance.sdk.bytebridge.base.model.BridgeConfig;

public interface BridgeService {
    BridgeConfig initBridgeConfig();
}
