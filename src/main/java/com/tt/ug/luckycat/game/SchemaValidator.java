/*
 * URL and scheme checks plus WebView helpers. The predicates parse strings with Uri and match
 * scheme and host, and isLuckyCatScheme builds two of its accepted schemes from the app id held by
 * LuckyCatConfigManager. replaceUrlParam rebuilds a schema's query string. The private loaders run
 * in the order loadUrl, loadUrlWithReferer, loadUrlWithHeaders: they choose a Referer header for
 * http(s) urls and pass url and headers to WebViewLoader.
 */
package com.tt.ug.luckycat.game;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

public final class SchemaValidator {

    public static boolean isOne(final String value) {
        // Exact match only: "1" is true, while "01", " 1", "" and null are false.
        return !TextUtils.isEmpty(value) && "1".equals(value);
    }

    /**
     * 判断是否是合法的http协议地址
     */
    public static boolean isHttpUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private static boolean isLuckyCatScheme(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        // Accepts sslocal, intent, or snssdk / polaris followed by the app id, e.g. with app id 35
        // "snssdk35" and "polaris35"; every comparison is exact and case-sensitive.
        if ("sslocal".equals(scheme)) {
            return true;
        } else if (scheme.equals("snssdk" + LuckyCatConfigManager.getInstance().getAppId())) {
            return true;
        } else if (scheme.equals("polaris" + LuckyCatConfigManager.getInstance().getAppId())) {
            return true;
        } else if ("intent".equals(scheme)) {
            return true;
        } else {
            return false;
        }
    }

    static void appendUserAgent(WebView webView) {
        if (webView == null) {
            return;
        }
        // The current agent string is extended, not replaced; a null or empty one becomes "", so
        // the result then starts with a space.
        String originUserAgent = webView.getSettings().getUserAgentString();
        if (TextUtils.isEmpty(originUserAgent)) {
            originUserAgent = "";
        }

        // E.g. "<ua>" becomes "<ua> LuckyCatVersionName/<name> LuckyCatVersionCode/30020".
        String nativeUA = originUserAgent + " LuckyCatVersionName/" + LuckyCatConfigManager.getInstance().getVersionName();
        LuckyCatConfigManager.getInstance();
        nativeUA += " LuckyCatVersionCode/" + 30020;
        webView.getSettings().setUserAgentString(nativeUA);
    }

    /**
     * whether the url uses an app scheme with the polaris host
     */
    public static boolean isPolarisUrl(final String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Uri uri = Uri.parse(url);

            String scheme = uri.getScheme();
            boolean isAppScheme = !TextUtils.isEmpty(scheme)
                    && isLuckyCatScheme(scheme);
            String host = uri.getHost();

            if (isAppScheme && "polaris".equals(host)) {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * whether is the intent url
     */
    public static boolean isIntentUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // An intent url with no host, such as "intent:#Intent;end", is rejected.
        if ("intent".equals(scheme) && !TextUtils.isEmpty(host)) {
            return true;
        }
        return false;
    }

    /**
     * get the decoded url query parameter, or the whole uri on failure
     */
    public static String getDecodedUrl(Uri dataUri) {
        if (dataUri == null) {
            return null;
        }
        try {
            // Only the first "url" query value is used, and its percent escapes are decoded, e.g.
            // "%2F" becomes "/".
            return URLDecoder.decode(dataUri.getQueryParameter("url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataUri.toString();
    }

    /**
     * 替换schema中关于url的属性
     * 仅仅替换schema中的url和fallback
     */
    public static String replaceUrlParam(String schema, String originUrl) {
        if (TextUtils.isEmpty(schema)) {
            return schema;
        }
        Uri uri = Uri.parse(schema);
        // The names are unique, so a key repeated in the query is rebuilt with only its first
        // value.
        Set<String> paramSet = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : paramSet) {
            // url and fallback both take the encoded originUrl; when originUrl is empty they are
            // dropped from the result rather than kept.
            if (key.equals("url") || key.equals("fallback")) {
                if (!TextUtils.isEmpty(originUrl)) {
                    builder.appendQueryParameter(key, URLEncoder.encode(originUrl));
                }
            } else {
                builder.appendQueryParameter(key, uri.getQueryParameter(key));
            }
        }
        return builder.build().toString();
    }

    /**
     * 使用webView加载一个url，http链接使用默认referer
     */
    private static void loadUrl(final String url, final WebView webView) {
        loadUrlWithReferer(url, webView, null, true);
    }

    /**
     * 使用webView加载一个url，http链接的referer替换为默认值
     */
    private static void loadUrlWithReferer(final String url, final WebView webView, final String referer, boolean overrideReferer) {
        // A null WebView or empty url makes this a no-op.
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }

        String realReferer = referer;
        final boolean isHttpUrl = isHttpUrl(url);
        // 为http链接设置referer
        if (isHttpUrl && TextUtils.isEmpty(null)) {
            realReferer = LuckyCatConstants.nativeAppHost;
        }
        // 非http链接，不设置referer
        if (!isHttpUrl) {
            realReferer = null;
        }
        // An empty map means no Referer; loadUrlWithHeaders then passes null headers instead of
        // the empty map.
        HashMap<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(realReferer)) {
            headers.put("Referer", realReferer);
        }
        loadUrlWithHeaders(url, webView, headers);
    }

    /**
     * 使用webView加载一个url，并添加headers
     */
    private static void loadUrlWithHeaders(final String url, final WebView webView, final HashMap<String, String> headers) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }

        if (!headers.isEmpty()) {
            WebViewLoader.loadUrl(webView, url, headers);
        } else {
            WebViewLoader.loadUrl(webView, url, null);
        }
    }
}
