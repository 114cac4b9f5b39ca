/*
 * Turns a URL into the intent and extras of the SDK browser. buildBrowserIntent checks that a
 * polaris URL names a page, creates the intent and hands it to applyUrlParams. applyUrlParams
 * picks the page URL and copies the display flags through putFlags. applyUrlParams is public, so
 * it also fills intents that were not built here. The two key lists decide which flags become
 * booleans and which stay strings.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.impl.browser.LuckyCatBrowserExposeActivity;

/**
 * Builds the intents of the SDK's browser: the page to show goes in {@code bundle_url} and the
 * display flags of the URL (bars, colours, title, page background and text zoom) become extras
 * that LuckyCatBrowserActivity and its BrowserFragment read.
 */
public final class UrlIntentBuilder {

    /** Flags read as booleans ("1" or "true" is on). */
    private static final String[] BOOLEAN_KEYS = {
            LuckyCatConstants.hideBarKey,
            LuckyCatConstants.hideStatusBarKey,
            LuckyCatConstants.hideBackButtonKey,
            LuckyCatConstants.webviewTitleKey,
    };

    /** Values passed on as strings. */
    private static final String[] STRING_KEYS = {
            LuckyCatConstants.titleKey,
            LuckyCatConstants.webviewBgColorKey,
            LuckyCatConstants.webviewTextZoomKey,
            LuckyCatConstants.backButtonColorKey,
            LuckyCatConstants.statusBarBgColorKey,
            LuckyCatConstants.statusBarTextColorKey,
    };

    /**
     * The intent for a polaris URL ({@code sslocal://polaris?url=<page>&flags...}), or null when
     * it names no page. The page opens in the same browser as http pages, whose back key goes to
     * the page.
     */
    public static Intent buildBrowserIntent(Context context, Uri uri) {
        // Both arguments must be present; either one null gives null.
        if (context == null || uri == null) {
            return null;
        }
        String url = SchemaValidator.getDecodedUrl(uri);
        // Needs both a non-empty decoded page and a raw url parameter, so a polaris URL without
        // url= yields null.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(uri.getQueryParameter(LuckyCatConstants.urlKey))) {
            return null;
        }
        Intent intent = new Intent(context, LuckyCatBrowserExposeActivity.class);
        // The original URL stays as the intent's data, while the decoded page goes into
        // bundle_url.
        intent.setData(uri);
        applyUrlParams(intent, uri);
        return intent;
    }

    /**
     * Puts the page URL and its display flags into the intent. For a polaris URL the page is its
     * {@code url} parameter and the flags are read from both URLs, the outer one winning; any
     * other URL is the page itself.
     */
    public static void applyUrlParams(Intent intent, Uri uri) {
        if (intent == null || uri == null) {
            return;
        }
        String url = uri.toString();
        if (SchemaValidator.isPolarisUrl(url)) {
            String pageUrl = SchemaValidator.getDecodedUrl(uri);
            // A decoded page equal to the whole URL is treated like a plain URL, so its flags are
            // read only once.
            if (!TextUtils.isEmpty(pageUrl) && !TextUtils.equals(pageUrl, url)) {
                // The inner page's flags go in first, so putFlags on the outer uri below
                // overwrites them: a page with the hide-bar key at "0" inside a polaris URL with
                // it at "1" ends up hidden.
                putFlags(intent, Uri.parse(pageUrl));
                url = pageUrl;
            }
        }
        putFlags(intent, uri);
        intent.putExtra(LuckyCatConstants.bundleUrlKey, url);
    }

    private static void putFlags(Intent intent, Uri uri) {
        // Opaque URIs such as mailto:x carry no query, and Uri.getQueryParameter throws on them,
        // so they add no flags.
        if (uri.isOpaque()) {
            return;
        }
        for (String key : BOOLEAN_KEYS) {
            String value = uri.getQueryParameter(key);
            if (value != null) {
                // A present flag is always written, so any other value, e.g. "0", sets false
                // rather than keeping an earlier true; an absent flag leaves the extra as it was.
                intent.putExtra(key, SchemaValidator.isOne(value) || "true".equalsIgnoreCase(value));
            }
        }
        for (String key : STRING_KEYS) {
            String value = uri.getQueryParameter(key);
            // Empty values are skipped, so "title=" keeps any title already put from the other
            // URL.
            if (!TextUtils.isEmpty(value)) {
                intent.putExtra(key, value);
            }
        }
    }
}
