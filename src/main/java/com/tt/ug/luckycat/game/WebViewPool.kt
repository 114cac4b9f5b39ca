/*
 * Keeps a pool of prebuilt WebViewImpl instances under the id "luckycat_webview" through the
 * PreCreateWebViewManager library. preCreate must run first: it initialises the manager, attaches
 * a logging monitor and registers the pool, which builds its first web view at once.
 * getCachedWebView then takes web views from that pool. preCreate does nothing and isPreCreated
 * returns false whenever the config switch for precreation is off.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.webkit.WebView
import com.bytedance.webx.precreate.PreCreateWebViewManager
import com.bytedance.webx.precreate.api.IPreCreateMonitor
import com.bytedance.webx.precreate.api.IWebViewFactory
import com.bytedance.webx.precreate.model.PreCreateInfo
import com.bytedance.webx.precreate.util.PreCreateUtil

object WebViewPool {

    private const val POOL_ID = "luckycat_webview"

    private const val TAG: String = "LuckyCatWebviewPool"

    @JvmStatic
    fun preCreate(context: Context) {
        if (!LuckyCatConfigManager.getInstance().isPrecreateEnabled()) return

        PreCreateWebViewManager.init(context)
            .registerMonitorCallback(WebViewCacheMonitor)

        PreCreateWebViewManager.registerWebView(
            POOL_ID,
            PreCreateInfo.Builder()
                .setWebViewFactory(PreCreateWebViewFactory)
                .setSize(1)
                .preCreateWebViewWhenRegister(true)
                .build()
        )
    }


    @JvmStatic
    fun getCachedWebView(context: Context): WebView? {
        return PreCreateWebViewManager.get(context, POOL_ID)
    }

    @JvmStatic
    fun isPreCreated(webView: WebView): Boolean {
        if (!LuckyCatConfigManager.getInstance().isPrecreateEnabled()) return false
        return PreCreateUtil.isPreCreate(webView)
    }

    fun isEnabled(): Boolean {
        // isAvailable runs first, so the config is only consulted when the precreate library
        // classes can be loaded.
        return isAvailable() && LuckyCatConfigManager.getInstance().isPrecreateEnabled()
    }

    @JvmStatic
    fun isAvailable(): Boolean {
        return try {
            // Loads the manager class by name, so a missing library yields false through the
            // caught ClassNotFoundException.
            Class.forName("com.bytedance.webx.precreate.PreCreateWebViewManager")
            true
        } catch (_: ClassNotFoundException) {
            false
        }
    }

    private object PreCreateWebViewFactory : IWebViewFactory {
        /**
         * The preCreate flag is ignored; every web view made for the pool is a plain WebViewImpl
         * for the given context.
         */
        override fun create(context: Context, preCreate: Boolean): WebView {
            return createPooledWebView(context)
        }

        private fun createPooledWebView(context: Context): WebViewImpl {
            return WebViewImpl(context)
        }
    }

    private object WebViewCacheMonitor : IPreCreateMonitor {
        override fun monitorGetWebViewCache(
            isFirstCreate: Boolean,
            hasCache: Boolean,
            duration: Long,
            info: PreCreateInfo?
        ) {
            // Logs every cache lookup. When no PreCreateInfo is passed, the type and size fields
            // print as "null".
            Logger.debug(
                TAG,
                "firstCreate:  $isFirstCreate  " +
                        "hasCache:  $hasCache  " +
                        "duration:  $duration  " +
                        "type:  ${info?.type}  " +
                        "cacheSize:  ${info?.webViews?.size}  " +
                        "size:  ${info?.size}"
            )
        }
    }

}
