package com.tt.ug.luckycat.game;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UrlUtils {

    private static final String AMPERSAND = "&";

    private static final String CHARSET_LATIN1 = "ISO-8859-1";

    private static final String EQUALS = "=";

    /**
     * The name is placed into a regular expression as is, and every "name=..." match in the whole
     * string is replaced. A value up to the next '&' is swapped out, so "a=1&b=2" with name "a"
     * and value "9" becomes "a=9&b=2".
     */
    public static String replaceQueryParam(String url, String name, String value) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
            String patternStr = "(" + name + "=[^&]*)";
            return url.replaceAll(patternStr, name + "=" + value);
        }
        return url;
    }

    /**
     * Rebuilds the URL from its parts and returns the input untouched when params is null. A key
     * repeated in the original query keeps only its first value. A key present in both the URL and
     * params appears twice.
     */
    public static String appendParams(String url, Map<String, String> params) {

        if (params == null) {
            return url;
        }

        Uri uri = Uri.parse(url);

        // Android's Uri throws UnsupportedOperationException here for non-hierarchical URIs such
        // as "mailto:" ones.
        Set<String> queryParameters = uri.getQueryParameterNames();

        Uri.Builder urlBuilder = new Uri.Builder()
                .scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .path(uri.getPath())
                .fragment(uri.getFragment());

        // 原有的正常参数
        for (String key : queryParameters) {
            // Values come back decoded and are encoded again by the builder.
            urlBuilder.appendQueryParameter(key, uri.getQueryParameter(key));
        }

        // 待追加的正常参数
        for (String key : params.keySet()) {
            urlBuilder.appendQueryParameter(key, params.get(key));
        }

        return urlBuilder.build().toString();
    }

    public static String appendCommonParams(String url) {
        StringBuilder urlBuilder = new StringBuilder(url);
        if (urlBuilder.toString().indexOf('?') < 0) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }

        // LinkedHashMap keeps the parameters in insertion order in the output.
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

    /**
     * Joins name=value pairs with "&" and no leading separator, so an empty list gives "". A null
     * value still yields "name=".
     */
    private static String buildQuery(List<Pair<String, String>> params, String charset) {

        final StringBuilder query = new StringBuilder();
        for (Pair<String, String> param : params) {
            final String encodedName = encodeValue(param.first, charset);
            final String encodedValue = param.second != null ? encodeValue(param.second, charset) : "";
            if (query.length() > 0) {
                query.append(AMPERSAND);
            }
            query.append(encodedName).append(EQUALS).append(encodedValue);
        }
        return query.toString();
    }

    /**
     * A null charset falls back to ISO-8859-1. URLEncoder writes spaces as "+". An unsupported
     * charset surfaces as an unchecked IllegalArgumentException.
     */
    private static String encodeValue(String value, String charset) {
        try {
            final String charsetName = charset != null ? charset : CHARSET_LATIN1;
            return URLEncoder.encode(value, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * True for an exact match or any subdomain: "a.example.com" matches "example.com",
     * "myexample.com" does not.
     */
    private static boolean hostMatches(String host, String target) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        return TextUtils.equals(host, target) || host.endsWith("." + target);
    }

    /**
     * 把传输的url地址转换走boe环境的代理接口
     */
    public static String toBoeUrl(String originUrl) {
        // Only rewrites in BOE mode. It keeps the path and encoded query, forces http on the proxy
        // host, and drops port, user info and fragment. Empty input gives null. Any failure
        // returns the input unchanged.
        LuckyCatConfigManager configManager = LuckyCatConfigManager.getInstance();
        boolean isDebug = configManager.isBoe();
        if (!isDebug) {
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
        return originUrl;
    }

    public static boolean isFissionTaskUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path.equals("/luckycat/open_fission_falcon/page/task")) {
            return true;
        }
        return false;
    }
}
