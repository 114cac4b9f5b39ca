// Stand-in for the maker's JS bridge SDK: holds the bridge configuration asked from the host's BridgeService.
package com.bytedance.sdk.bytebridge.base;

import com.bytedance.sdk.bytebridge.base.model.BridgeConfig;

public final class ByteBridge {
    private static volatile BridgeService service;
    private static volatile BridgeConfig config = new BridgeConfig.Builder().build();

    private ByteBridge() {
    }

    public static void custom(BridgeService bridgeService) {
        service = bridgeService;
    }

    /** Asks the service given to custom() for its configuration; without one the defaults stay. */
    public static void initByteBridge() {
        BridgeService current = service;
        if (current != null) {
            BridgeConfig built = current.initBridgeConfig();
            if (built != null) {
                config = built;
            }
        }
    }

    public static BridgeConfig getConfig() {
        return config;
    }
}
