/*
 * Writes, reads and blanks WebView cookies for a fixed domain through Android's CookieManager.
 * Each method does nothing, or returns "", while LuckyCatToBManager has no context. Writes are
 * persisted with flush on API 21 and later, and with CookieSyncManager.sync on older versions.
 */
package com.tt.ug.luckycat.game;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public final class LuckyCatCookieManager {
    public static String TAG = "LuckyCatToBCookieManager";

    /**
     * Not final, so any code can reassign the domain or cookie name and change where later calls
     * read and write.
     */
    public static String COOKIE_DOMAIN = ".sdk-host.example";

    public static String TOKEN_COOKIE_NAME = "luckycat_token";

    private static LuckyCatCookieManager sInstance = new LuckyCatCookieManager();

    private LuckyCatCookieManager() {
    }

    private static LuckyCatCookieManager getInstance() {
        return sInstance;
    }

    private static void saveToken(final String token) {
        final LuckyCatToBManager luckyCatToBManager = LuckyCatToBManager.getInstance();
        if (luckyCatToBManager.context == null) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie value is built by concatenation, e.g. token "abc" gives "luckycat_token=abc",
        // with no attributes added.
        cookieManager.setCookie(COOKIE_DOMAIN, TOKEN_COOKIE_NAME + "=" + token);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        Logger.debug(TAG, "set cookies");

    }

    /**
     * Returns "" for an empty url or no context; otherwise returns what CookieManager.getCookie
     * gives, which is null when no cookie matches.
     */
    private static String readCookie(final String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        final LuckyCatToBManager luckyCatToBManager = LuckyCatToBManager.getInstance();
        if (luckyCatToBManager.context == null) {
            return "";
        }
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    private static void clearCookie(final String cookieName) {
        if (TextUtils.isEmpty(cookieName)) {
            return;
        }

        final LuckyCatToBManager luckyCatToBManager = LuckyCatToBManager.getInstance();
        if (luckyCatToBManager.context == null) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(COOKIE_DOMAIN);
        if (TextUtils.isEmpty(cookie)) {
            return;
        }

        // Entries after the first keep their leading space, e.g. "luckycat_token=abc; other=1"
        // gives "luckycat_token=abc" and " other=1". The contains test below tolerates that space.
        String[] cookies = cookie.split(";");

        if (cookies == null || cookies.length == 0) {
            return;
        }

        for (String entry : cookies) {
            // only the cookie name is logged, never its value
            Logger.debug(TAG, "cookie : " + entry.split("=", 2)[0]);
            if (TextUtils.isEmpty(entry)) {
                continue;
            }

            Logger.debug(TAG, "contains : " + entry.contains(cookieName));
            // This is a substring match anywhere in the entry, so the name "token" also matches
            // "luckycat_token=abc" and then sets "token=". A match writes the name with an empty
            // value rather than removing the cookie.
            if (entry.contains(cookieName)) {
                cookieManager.setCookie(COOKIE_DOMAIN,
                        cookieName + "=");
            }
        }
        // Changes are flushed once, after the whole loop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        Logger.debug(TAG, "clear cookie");

    }
}
