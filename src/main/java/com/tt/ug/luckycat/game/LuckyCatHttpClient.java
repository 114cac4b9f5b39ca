/*
 * Adapts the pendant network interface onto the config manager singleton by forwarding each
 * request with its timeout and returning only the response content string, while any exception
 * from the call passes to the caller.
 */
package com.tt.ug.luckycat.game;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

public final class LuckyCatHttpClient implements PendantNetworkConfig {
    @Override
    public final String executeGet(int timeout, String urlString) throws Exception {
        // GET passes null as the third argument, where POST passes the caller's JSON params.
        NetResponse response = LuckyCatToBConfigManager.getInstance().executeGet(timeout, urlString, null);
        return response.getContent();
    }

    @Override
    public final String executePost(int timeout, String urlString, JSONObject params) throws Exception {
        NetResponse response = LuckyCatToBConfigManager.getInstance().executePost(timeout, urlString, params);
        return response.getContent();
    }

    @Override
    public final String getUrlPrefix() {
        // Returns a fixed constant.
        return "https://reward-api.csjplatform.com/luckycat/open/v1/";
    }

}
