/*
 * Builds and rewrites request URLs. It appends the product and core common parameters, merges
 * extra parameters, replaces query values, redirects to staging hosts when a config manager's boe
 * flag is on, and classifies URLs by path or query. Query strings are built through buildQuery and
 * urlEncode with UTF-8, keeping the insertion order of a LinkedHashMap. Values are read from
 * LuckyCatToBConfigManager, LuckyCatConfigManager, FlagManager, HostAppInfo and KeyValueStore at
 * call time.
 */
package com.tt.ug.luckycat.game;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UrlUtils {

    private static final String PARAM_SEPARATOR = "&";



    private static final String KEY_VALUE_SEPARATOR = "=";

    private static final String DEFAULT_CHARSET="ISO-8859-1";



    /**
     * Rewrites every "key=value" run up to the next "&", so "a?k=1&b=2" with k and 9 becomes
     * "a?k=9&b=2". A key that is absent leaves the url unchanged, since nothing is appended. The
     * key is used as a regex and the value is inserted without encoding.
     */
    public static String replaceQueryParam(String url,String key,String value){
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key))
            url = url.replaceAll(new StringBuilder().append("(").append(key).append("=[^&]*)").toString(), key + "=" + value);
        return url;
    }



    /**
     * The url changes only in debug mode and only when a non-empty id is stored under
     * project_mode_set_did. The id is joined with "&", so "h/p?a=1" with id 42 becomes
     * "h/p?a=1&device_id=42".
     */
    private static String addDidToUrl(String url){
        Logger.debug("pangrowth-luckycat", "addDidToUrl");
        String result;
        if (TextUtils.isEmpty(url)) {
            result = url;
        } else {
            if (!LuckyCatToBConfigManager.getInstance().isDebug()) {
                result = url;
            } else {
                String projectModeDeviceId = KeyValueStore.getDefaultInstance().getString("project_mode_set_did", "");
                if (TextUtils.isEmpty(projectModeDeviceId)) {
                    result = url;
                } else {
                    result = url + "&device_id=" + projectModeDeviceId;
                }
            }
        }
        return result;
    }


    /**
     * When the flag is on, the scheme becomes http and the host is replaced, while the path and
     * the encoded query are kept. The original port and fragment are dropped. URLs already on the
     * preview host, empty urls and any parsing failure are returned unchanged.
     */
    public static String toBoeUrl(String url) {
        if (!LuckyCatToBConfigManager.getInstance().isBoe())
            return url;
        try {
            if (TextUtils.isEmpty(url))
                return url;
            if (url.startsWith("http://preview-server.example"))
                return url;
            Uri uri = Uri.parse(url.trim());
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("http");
            builder.encodedPath(uri.getPath());
            builder.encodedAuthority("staging-server.example");
            builder.encodedQuery(uri.getEncodedQuery());
            return builder.build().toString();
        } catch (Throwable t) {
            return url;
        }
    }



    /**
     * Joins the pairs as key=value with "&" between them, and a null value becomes empty. With
     * UTF-8, [("a","x y"),("b",null)] gives "a=x+y&b=", because URLEncoder turns a space into "+".
     */
    private static String buildQuery(List<Pair<String, String>> params, String charset) {
        StringBuilder query=new StringBuilder();
        for(Pair<String,String> pair:params){
            String key= urlEncode(pair.first,charset);
            String value=pair.second;
            if(value!=null){
                value=urlEncode(value,charset);
            }else{
                value="";
            }
            if(query.length()>0){
                query.append("&");
            }
            query.append(key);
            query.append("=");
            query.append(value);
        }
        return query.toString();
    }

    /**
     * A null charset falls back to ISO-8859-1, and an unsupported charset name is rethrown as an
     * unchecked IllegalArgumentException.
     */
    private static String urlEncode(String value, String charset)
    {
        try
        {
            return URLEncoder.encode(value, charset != null ? charset : "ISO-8859-1");

        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e);
        }
    }




    /**
     * The url must be non-null, because the StringBuilder is built from it. The version values are
     * fixed, the host version comes from HostAppInfo, and ssid is added only when it is non-empty.
     * For example, "h/p" becomes
     * "h/p?luckycat_tob_version_name=3.0.0&luckycat_tob_version_code=300020&host_version_name=…".
     */
    public static String appendCommonParams(String url) {
        StringBuilder urlBuilder = new StringBuilder(url);
        // Uses "?" when the url has no query yet and "&" otherwise; the check is only whether a
        // "?" appears anywhere in the url.
        if (url.indexOf('?') < 0) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("luckycat_tob_version_name", "3.0.0");
        params.put("luckycat_tob_version_code", "300020");
        params.put("host_version_name", HostAppInfo.getHostVersionName());
        params.put("host_version_code", String.valueOf(HostAppInfo.getHostVersionCode()));
        String ssId = LuckyCatToBConfigManager.getInstance().getSsId();
        if (!TextUtils.isEmpty(ssId))
            params.put("luckycat_tob_ssid", ssId);


        ArrayList<Pair<String, String>> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet())
            pairs.add(new Pair<>(entry.getKey(), entry.getValue()));
        urlBuilder.append(buildQuery(pairs, "UTF-8"));



        return urlBuilder.toString();
    }

    /**
     * Rebuilds the url with Uri.Builder, so the port is kept through the encoded authority and
     * every value is re-encoded. Null params return the url unchanged, and the url must be
     * hierarchical for the query names to be read.
     */
    public static String appendParams(String url, Map<String, String> params) {

        if (params == null) {
            return url;
        }

        Uri uri = Uri.parse(url);

        Set<String> queryParameters = uri.getQueryParameterNames();

        Uri.Builder urlBuilder = new Uri.Builder()
                .scheme(uri.getScheme())
                .encodedAuthority(uri.getEncodedAuthority())
                .path(uri.getPath())
                .fragment(uri.getFragment());

        // 原有的正常参数
        for (String key : queryParameters) {
            // getQueryParameter returns only the first value, so a key repeated in the original
            // query keeps just one value.
            urlBuilder.appendQueryParameter(key, uri.getQueryParameter(key));
        }

        // 待追加的正常参数
        for (String key : params.keySet()) {
            // A key that is already in the query is added again, not replaced, so it then appears
            // twice.
            urlBuilder.appendQueryParameter(key, params.get(key));
        }

        return urlBuilder.build().toString();
    }

    /**
     * The luckycat (core) common params: version, status bar height and the new-user flag. The
     * product params are added by appendCommonParams above.
     */
    public static String appendLuckyCatCommonParams(String url) {
        // Uses the same separator rule as appendCommonParams. is_new_user is "1" only while
        // FlagManager's enabled flag is set, and the status bar height is read from
        // LuckyCatConfigManager on each call.
        StringBuilder urlBuilder = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("luckycat_version_name", "3.0.0");
        params.put("luckycat_version_code", "300020");
        params.put("status_bar_height", String.valueOf(LuckyCatConfigManager.getInstance().getStatusBarHeight()));
        if (FlagManager.getInstance().enabled) {
            params.put("is_new_user", "1");
        } else {
            params.put("is_new_user", "0");
        }

        List<Pair<String, String>> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new Pair<>(entry.getKey(), entry.getValue()));
        }

        final String query = buildQuery(pairs, "UTF-8");
        urlBuilder.append(query);

        return urlBuilder.toString();
    }

    private static boolean hostMatches(String host, String target) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        // Matches the exact host or a subdomain. "a.b.com" matches "b.com", but "xb.com" does not,
        // because the dot is required; an empty host gives false.
        return TextUtils.equals(host, target) || host.endsWith("." + target);
    }

    /**
     * 把传输的url地址转换走boe环境的代理接口
     */
    public static String toBoeProxyUrl(String originUrl) {
        // Unlike toBoeUrl, this reads the flag from LuckyCatConfigManager and has no preview-host
        // passthrough. When the flag is on, an empty url gives null rather than the input.
        LuckyCatConfigManager configManager = LuckyCatConfigManager.getInstance();
        boolean isBoe = configManager.isBoe();
        if (!isBoe) {
            return originUrl;
        }
        try {
            if (TextUtils.isEmpty(originUrl)) {
                return null;
            }

            Uri originUri = Uri.parse(originUrl.trim());
            Uri.Builder boeUriBuilder = new Uri.Builder();
            boeUriBuilder.scheme("http");
            boeUriBuilder.encodedPath(originUri.getPath());
            boeUriBuilder.encodedAuthority("proxy.staging.example");
            boeUriBuilder.encodedQuery(originUri.getEncodedQuery());
            return boeUriBuilder.build().toString();
        } catch (Throwable e) {
        }
        // Reached only after an exception, which is swallowed, so the original url is returned.
        return originUrl;
    }

    public static boolean isFissionTaskUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // The match is exact on the decoded path; host and query are ignored, and a trailing slash
        // makes it false.
        if (path.equals("/luckycat/open_fission_falcon/page/task")) {
            return true;
        }
        return false;
    }

    /**
     * True for the pre-rendered copy of a page, whose URL carries is_prerender=1.
     */
    public static boolean isPrerenderUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // The isHierarchical check comes first because getQueryParameter throws on opaque URIs
        // such as "mailto:x". Only the exact value "1" counts, so "true" gives false.
        return uri.isHierarchical() && "1".equals(uri.getQueryParameter("is_prerender"));
    }
}
