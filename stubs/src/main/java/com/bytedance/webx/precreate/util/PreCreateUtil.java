// Stand-in for the maker's WebView pre-create SDK: tells whether a WebView was made by a pool.
package com.bytedance.webx.precreate.util;

import android.webkit.WebView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class PreCreateUtil {

    /** Every WebView a pool made, held weakly so the views can still be collected. */
    private static final Set<WebView> PRE_CREATED = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<WebView, Boolean>()));

    private PreCreateUtil() {
    }

    /** Called by PreCreateWebViewManager for each WebView it makes ahead. */
    public static void markPreCreate(WebView webView) {
        PRE_CREATED.add(webView);
    }

    public static boolean isPreCreate(WebView webView) {
        return PRE_CREATED.contains(webView);
    }
}
