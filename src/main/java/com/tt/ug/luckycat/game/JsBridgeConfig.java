/*
 * Plugs the product into the SDK's bridge setup. No extra bridge methods are registered. Page
 * broadcasts only reach the debug log.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatJsBridgeConfig;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The product adds no bridge methods of its own to the SDK's. Broadcasts from pages have no host
 * receiver here, so they are only logged.
 */
public final class JsBridgeConfig implements ILuckyCatJsBridgeConfig {

    private static final String TAG = "JsBridgeConfig";

    @Override
    public Set<Class<? extends XCoreBridgeMethod>> provideJsBridgeMethod() {
        // A new empty set on every call.
        return new HashSet<>();
    }

    @Override
    public void onJsbBroadcast(String event, JSONObject params) {
        Logger.debug(TAG, "onJsbBroadcast " + event + " " + params);
    }
}
