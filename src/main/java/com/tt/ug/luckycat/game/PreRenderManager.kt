/*
 * Keeps a pool of pre-created browser pages per page type, filled while the calling thread's
 * message queue is idle. setConfig must run first, since every other path reads the lateinit
 * config. It schedules filling only in the main process: at once if prerendering is enabled,
 * otherwise through a listener that schedules when it becomes enabled. takeCache removes and hands
 * out a pooled page, and recycleCache puts one back while the pool has room.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.MessageQueue
import android.os.SystemClock
import java.util.ArrayList
import java.util.HashMap

/**
 * 持有预创建的webView
 */
@Suppress("unused")
object PreRenderManager {

    private const val TAG = "PreRenderManager"

    /**
     * Reading this before setConfig throws UninitializedPropertyAccessException.
     */
    private lateinit var mConfig: PreRenderConfig
    /**
     * Page type to pooled pages; each list is created on first add.
     */
    private val pageCache: MutableMap<Int, MutableList<BrowserPage>> = HashMap()

    private val prerenderThread: HandlerThread = HandlerThread("luckycat-prerender-thread").apply {
        start()
    }
    private val prerenderHandler = Handler(prerenderThread.looper)

    fun setConfig(config: PreRenderConfig) {
        mConfig = config
        // Outside the main process the config is stored but nothing is prerendered.
        if (!MainProcessChecker.check(LuckyCatConfigManager.getInstance().context)) {
            return
        }
        if (FeatureSwitch.isPrerenderEnabled()) {
            schedulePrerender()
        } else {
            FeatureSwitch.addListener(PreRenderVisibilityListener())
        }
    }

    /**
     * 获取获取预创建Web容器
     */
    fun takeCache(pageType: Int): BrowserPage? {
        // 固定用2来利用预创建
        val pageType = 2
        Logger.debug(TAG, "require cache, page: $pageType")
        // Null when the list is missing or empty; otherwise the first page is removed before
        // returning, so it is handed out only once.
        return pageCache[pageType]?.firstOrNull()?.also { consumeCache(pageType, it) }
    }

    fun recycleCache(pageType: Int, page: BrowserPage) =
        recycleCacheInternal(pageType, page)

    private fun consumeCache(pageType: Int, page: BrowserPage) {
        pageCache[pageType]?.remove(page)
        Logger.debug(TAG, "cache consumed, page: $pageType")
    }

    private fun recycleCacheInternal(pageType: Int, page: BrowserPage): Boolean {
        Logger.debug(TAG, "cache try recycle, page: $pageType")
        // Pages of types not in the config are never pooled.
        if (!mConfig.pagePaths.contains(pageType)) {
            Logger.debug(TAG, "page not config, page: $pageType")
            return false
        }
            // With cacheSize 2 and one pooled page, 1 < 2 so the page is added; at two pages it is
            // refused and false is returned.
            if ((pageCache[pageType]?.size ?: 0) < mConfig.cacheSize) {
                Logger.debug(TAG, "cache recycled, page: $pageType")
                pageCache.getOrPut(pageType) { ArrayList() }
                    .add(page)
                return true
            }
            return false
        }

    fun schedulePrerender() {
        // Looper.myQueue needs the calling thread to have a Looper; the handler then runs on that
        // thread when its queue goes idle.
        Looper.myQueue().addIdleHandler(PreRenderIdleHandler)
    }

    private object PreRenderIdleHandler : MessageQueue.IdleHandler {
        override fun queueIdle(): Boolean {
            Logger.debug(TAG, "doPrerender")
            mConfig.pagePaths.forEach { pageType ->
                val cachedCount = pageCache[pageType]?.size ?: 0
                if (cachedCount < mConfig.cacheSize) {
                    (1..(mConfig.cacheSize - cachedCount)).forEach { _ ->
                        mConfig.pageProvider.getPage(pageType)?.let { page ->
                            Logger.debug(TAG, "cache provided, page: $pageType")
                            pageCache.getOrPut(pageType) { ArrayList() }
                                .add(page)
                            val st = SystemClock.elapsedRealtime()
                            // Loading is deferred to later idle passes, one handler per page, so
                            // this pass only creates the pages. prepareLoad adds is_prerender=1.
                            page.prepareLoad(LoadReason.PRE_LOAD)
                            // Only the prepareLoad call is timed.
                            val et = SystemClock.elapsedRealtime()
                            Logger.debug(TAG, "cache inited, cost = ${et - st}")
                        }
                    }
                }
            }
            // Returning false removes the handler after this pass, so refilling needs another
            // schedulePrerender.
            return false // 一次性，用完即走
        }
    }

    class PreRenderVisibilityListener : SettingsChangeListener {

        override fun onSettingsChanged() {
            if (FeatureSwitch.isPrerenderEnabled()) {
                schedulePrerender()
                // Unregistering after the first enabled notification keeps this listener from
                // scheduling again.
                FeatureSwitch.removeListener(this)
            }
        }

    }

}
