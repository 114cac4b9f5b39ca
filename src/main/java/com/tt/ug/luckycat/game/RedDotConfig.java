/*
 * Implements the SDK's red-dot hook by logging the type and payload at debug level and asking the
 * pendant to redraw. Type and data decide nothing, so every update refreshes the pendant alike.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatRedDotConfig;
import com.bytedance.ug.sdk.pandant.view.PendantViewSDK;

import org.json.JSONObject;

/**
 * Red-dot changes of the task entries. The host has no red dot of its own to update, so the
 * floating pendant, the SDK's entry on the host's pages, is refreshed instead.
 */
public final class RedDotConfig implements ILuckyCatRedDotConfig {

    private static final String TAG = "RedDotConfig";

    @Override
    public void updateRedDot(String type, JSONObject data) {
        Logger.debug(TAG, "updateRedDot " + type + " " + data);
        PendantViewSDK.updateViewState();
    }
}
