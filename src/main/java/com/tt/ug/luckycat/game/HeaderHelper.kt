/*
 * Builds the headers for the SDK's pages. getHeaders currently returns only the rate headers:
 * version name and code, and the app id from LuckyCatConfigManager.
 */
package com.tt.ug.luckycat.game

/**
 * Request headers of the SDK's own pages: sent with each page load of the WebView, and handed to
 * the page (luckycatAppCommonParams, "pangrowth_headers") so its own requests can carry them too.
 */
object HeaderHelper {

    /** Headers for the WebView's page loads. */
    fun getHeaders(): Map<String, String> {
        return getRateHeader()
    }

    /** Which SDK and app the request comes from. */
    fun getRateHeader(): Map<String, String> {
        val configManager = LuckyCatConfigManager.getInstance()
        // A LinkedHashMap keeps the headers in insertion order.
        val headers = LinkedHashMap<String, String>()
        headers["x-luckycat-version-name"] = LuckyCatConfigManager.getVersionName()
        headers["x-luckycat-version-code"] = LuckyCatConfigManager.getVersionCode().toString()
        headers["x-luckycat-aid"] = configManager.appId.toString()
        return headers
    }
}
