/*
 * Adapts the SDK core's network interface to LuckyCatToBConfigManager. Both GET variants and the
 * POST forward to its singleton with a fixed timeout, and query params are folded into the URL
 * first. The host, path prefixes and allowed page hosts come from the configured server base URL,
 * or else from the SDK's API host.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatNetworkConfig;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's network: every request goes through LuckyCatToBConfigManager, which does the HTTP.
 * The int argument of the core's calls (a size hint of the maker's network library) is not used;
 * the requests run with this class's timeout.
 */
public final class NetworkConfig implements ILuckyCatNetworkConfig {

    /**
     * Fifteen seconds, passed as the first argument of every forwarded request.
     */
    private static final int TIMEOUT_MS = 15000;

    @Override
    public NetResponse executeGet(int cookieType, String url, Map<String, String> getParams) throws Exception {
        // cookieType is ignored. The query params are merged into the URL by UrlUtils, and no
        // headers are sent.
        return LuckyCatToBConfigManager.getInstance().executeGet(TIMEOUT_MS, UrlUtils.appendParams(url, getParams), null);
    }

    @Override
    public NetResponse executeGet(String url, Map<String, String> headers) throws Exception {
        return LuckyCatToBConfigManager.getInstance().executeGet(TIMEOUT_MS, url, headers);
    }

    @Override
    public NetResponse executePost(int cookieType, String url, JSONObject json, Map<String, String> getParams) throws Exception {
        // The JSON goes as the POST body, while getParams end up in the URL.
        return LuckyCatToBConfigManager.getInstance().executePost(TIMEOUT_MS, UrlUtils.appendParams(url, getParams), json);
    }

    /**
     * The product's page params (versions of the SDK and the host).
     */
    @Override
    public String addCommonParams(String url, boolean needCommonParams) {
        if (!needCommonParams) {
            return url;
        }
        return UrlUtils.appendCommonParams(url);
    }

    /**
     * The ids the server tells users apart by: device_id, iid, aid, and user_id when signed in.
     */
    @Override
    public void putCommonParams(Map<String, String> params, boolean needCommonParams) {
        if (!needCommonParams) {
            return;
        }
        // The manager's values overwrite any entries already in params with the same keys.
        params.putAll(LuckyCatToBConfigManager.getInstance().getCommonParams());
    }

    /**
     * The server base URL of the host's config, else the SDK's API host.
     */
    @Override
    public String getHost() {
        String serverBaseUrl = LuckyCatToBConfigManager.getInstance().getServerBaseUrl();
        if (!TextUtils.isEmpty(serverBaseUrl)) {
            // The value is trimmed first so that spaces around the configured value do not reach
            // the parsed scheme. Only scheme and authority (host plus any port or user info) are
            // kept, so a path or query in the base URL is dropped.
            Uri base = Uri.parse(serverBaseUrl.trim());
            return base.getScheme() + "://" + base.getEncodedAuthority();
        }
        return LuckyCatConstants.rewardApiHost;
    }

    @Override
    public String getUrlPrefix() {
        return "luckycat/open";
    }

    @Override
    public String getPageUrlPrefix() {
        return "luckycat/open_fission_falcon";
    }

    /**
     * Page URLs need no host-side rewriting; the common params are added by normalizeUrl.
     */
    @Override
    public String filterUrlOnUIThread(Context context, String url) {
        return url;
    }

    /**
     * The hosts whose pages may be opened: the API host, and the configured server when set.
     */
    @Override
    public List<String> getSafeHostList() {
        List<String> hosts = new ArrayList<>();
        hosts.add(Uri.parse(LuckyCatConstants.rewardApiHost).getHost());
        // With no server base URL set, getHost returns the API host itself. This host then equals
        // the first one, so the list holds a single entry.
        String host = Uri.parse(getHost()).getHost();
        if (!hosts.contains(host)) {
            hosts.add(host);
        }
        return hosts;
    }
}
