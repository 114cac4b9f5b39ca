/*
 * Fetches task-page HTML in the background and serves it to a WebView from an in-memory map keyed
 * by URL path. preload runs only in the main process. If the feature switch is off, it registers a
 * PreloadTask that retries whenever settings change. interceptRequest answers fission task URLs
 * that have a cache entry and otherwise returns null, so the WebView loads the page normally.
 */
package com.tt.ug.luckycat.game

import android.net.Uri
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

object HtmlManager {
    const val TAG = "HtmlManager"
    /**
     * Entries are only added or overwritten in this object; a later preload of the same path
     * replaces the earlier HTML.
     */
    private val cache = ConcurrentHashMap<String, String>()

    fun preload(url: String) {
        Logger.debug(TAG, "trigger html preload")
        if (!MainProcessChecker.ProcessChecker.isMainProcess(LuckyCatConfigManager.getInstance().context)) {
            Logger.debug(TAG, "skip preload, not main process")
            return
        }
        if (FeatureSwitch.isHtmlPreloadEnabled()) {
            preloadAsync(url)
        } else {
            val pollingListener = PreloadTask(url)
            FeatureSwitch.addListener(pollingListener)
        }
    }

    @JvmStatic
    fun preloadAsync(url: String) {
        RequestExecutor.execute {
            try {
                val queryMap = HashMap<String, String>()
                queryMap.put("is_preload", "1")
                // The is_preload marker goes only on the fetched URL; the cache key comes from the
                // original url, so the real page request finds the entry.
                val preloadUrl = UrlUtils.appendParams(url, queryMap)
                val response = LuckyCatConfigManager.getInstance()
                    .requestGetDefault(1024 * 1024, preloadUrl)
                val html = response?.content

                // HTML is cached only if it is non-blank and contains the marker
                // "_luckycat_preload_success".
                if (html.isValidPreloadContent()) {
                    Logger.debug(TAG, "preload success")
                    val cacheKey = url.toCacheKey()
                    cache[cacheKey] = html!!
                } else {
                    Logger.debug(TAG, "preload fail, html invalid")
                }
            } catch (error: Exception) {
                Logger.debug(TAG, "preload exception", error)
                error.printStackTrace()
            }
        }
    }

    fun interceptRequest(url: String): WebResourceResponse? {
        if (!url.isFissionTaskUrl()) {
            return null
        }
        val cacheKey = url.toCacheKey()
        // A hit is served as a UTF-8 text/html response built from the cached string.
        cache[cacheKey]?.htmlOrNull()?.toByteArray()?.let {
            return WebResourceResponse("text/html", "UTF-8", ByteArrayInputStream(it))
        }
        return null
    }

    private fun String.toCacheKey(): String {
        return toUri()?.path?.replace('/', '-') ?: ""
    }

    private fun String?.isValidPreloadContent(): Boolean {
        return !isNullOrBlank() && this?.htmlOrNull() != null && "_luckycat_preload_success" in this!!
    }

    private fun String?.isFissionTaskUrl(): Boolean {
        return this != null && UrlUtils.isFissionTaskUrl(this)
    }

    private fun String.htmlOrNull(): String? {
        return takeUnless { it.isBlank() }
    }

    private fun String.toUri(): Uri? {
        return Uri.parse(this)
    }

    class PreloadTask internal constructor(private val url: String) : SettingsChangeListener {
        override fun onSettingsChanged() {
            // The listener removes itself only once preload is enabled; until then every settings
            // change checks the switch again.
            if (FeatureSwitch.isHtmlPreloadEnabled()) {
                preloadAsync(url)
                FeatureSwitch.removeListener(this)
            }
        }
    }
}
