/*
 * Keeps the WebView cookies for DOMAIN in step with a name-to-value map. Each write reads the
 * stored cookies through getCookies, merges its change into that map and hands the whole map to
 * syncCookies. syncCookies writes every entry back, expires entries with empty values and persists
 * the cookie store. Reads and writes both do nothing while LuckyCatConfigManager has no context.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.HashMap;
import java.util.Map;

/**
 * LuckyCatCookie管理器
 */
public final class LuckyCatCookies {

    public static String TAG = "LuckyCatCookieManager";
    public static String DOMAIN = ".csjplatform.com";
    public static String TOKEN_KEY = "luckycat_token";

    private static LuckyCatCookies INSTANCE = new LuckyCatCookies();

    private LuckyCatCookies() {

    }

    private static LuckyCatCookies getInstance() {
        return INSTANCE;
    }

    private void setToken(String token) {
        // getCookies returns null when nothing is stored or there is no context, so a fresh map is
        // used; the token then goes out with every existing cookie rewritten beside it.
        Map<String, String> cookieMap = getCookies();
        if (cookieMap == null) {
            cookieMap = new HashMap<>();
        }
        cookieMap.put(TOKEN_KEY, token);
        syncCookies(cookieMap);
    }

    private void setCookies(Map<String, String> map){
        Map<String, String> cookieMap = getCookies();
        if (cookieMap == null) {
            cookieMap = new HashMap<>();
        }
        for (String key : map.keySet()) {
            cookieMap.put(key, map.get(key));
        }
        syncCookies(cookieMap);
    }

    private static Map<String, String> getCookies() {
        LuckyCatConfigManager configManager = LuckyCatConfigManager.getInstance();
        if (configManager.context == null) {
            return null;
        }
        Map<String, String> cookieMap = null;
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(DOMAIN);
        if (!TextUtils.isEmpty(cookie)) {
            String[] cookies = cookie.split(";");
            if (cookies != null && cookies.length != 0) {
                cookieMap = new HashMap<>();
                for (String entry : cookies) {
                    // A pair is kept only if splitting on "=" gives exactly two parts: "a=b" is
                    // kept, "a=b=c" is dropped, and "a=" is dropped because split discards the
                    // trailing empty part.
                    String[] nameValue = entry.trim().split("=");
                    if (nameValue != null && nameValue.length == 2) {
                        cookieMap.put(nameValue[0], nameValue[1]);
                    }
                }
            }
        }
        return cookieMap;
    }

    private static void syncCookies(Map<String, String> cookieMap) {
        LuckyCatConfigManager configManager = LuckyCatConfigManager.getInstance();
        if (configManager.context == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // An entry with an empty value is written already expired, which removes the cookie.
        for (String key : cookieMap.keySet()) {
            if (!cookieMap.get(key).isEmpty()) {
                cookieManager.setCookie(DOMAIN, key + "=" + cookieMap.get(key));
            } else {
                cookieManager.setCookie(DOMAIN, key + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            }
        }
        // flush persists the store on API 21 and later; older versions go through
        // CookieSyncManager, whose getInstance needs createInstance to have been called earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        // only the cookie names are logged, values may hold the token
        Logger.debug(TAG, "set cookies: " + cookieMap.keySet());
    }

    private void removeCookie(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        Map<String, String> cookieMap = getCookies();

        if (cookieMap == null) {
            cookieMap = new HashMap<>();
        }

        // Only a name already stored is blanked, so that syncCookies expires it; an unknown name
        // adds nothing, though the stored cookies are still rewritten.
        if (cookieMap.containsKey(key)) {
            cookieMap.put(key, "");
        }
        syncCookies(cookieMap);
    }
}
