/*
 * Hosts a BrowserPage in a fragment and forwards lifecycle, back-press and permission events to
 * it. For fission task URLs it takes a pre-rendered cached page; otherwise it builds and loads a
 * new page. onCreate parses the arguments, so url and openType are set before onCreateView uses
 * them. PageOpenTracker gets its start, attach and ready times from onStart, onCreateView and
 * onPageTimeUpdated, and reports once all three are known. On destroy the page is offered back to
 * PreRenderManager for reuse; if it is not taken, its WebView is destroyed.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.impl.base.FragmentProxy
import java.util.HashMap

open class BrowserFragment : FragmentProxy(), BrowserPageHost {
    protected lateinit var url: String
    private lateinit var openType: LoadReason
    @JvmField
    protected var isTabClick: Boolean = false
    private var isCacheLoaded: Boolean = false
    private var isFirstStart = true
    private var pageTiming = PageOpenTracker()
    protected var statsCollector = PageHook()
    @JvmField
    protected var page: BrowserPage? = null

    companion object {
        private const val TAG = "LuckyCatBrowserFragment"
        /**
         * Shared by every instance in the process, so only the first qualifying task URL gets
         * is_first_page_task=1.
         */
        private var isFirstPageTask = true
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger.debug(TAG, "onCreateView")

        val browserFragmentLayout =
                inflater.inflate(R.layout.luckycat_browser_fragment, container, false) as ViewGroup

        // Only fission task URLs ask the cache, with the same argument 2 that onDestroy recycles
        // them under. An empty url always builds a new page.
        val cachePage = if (url.isNotEmpty() && UrlUtils.isFissionTaskUrl(url)) {
            PreRenderManager.takeCache(2)
        } else {
            null
        }

        // A cached page in any other status is not used, and a fresh page is built instead.
        if (cachePage != null && (cachePage.status == PageStatus.STATUS_PAGE_READY || cachePage.status == PageStatus.STATUS_PAGE_LOADING)) {
            Logger.debug(TAG, "using cache page")
            page = cachePage
            pageTiming.usingCache = true
        } else {
            Logger.debug(TAG, "no caching page, create new one")
            page = BrowserPage(activity!!, url)
            // Only a newly built page is told to load; a cached page is already loading or ready.
            page!!.resumeLoad(openType)
            pageTiming.usingCache = false
        }

        val attachStart = SystemClock.elapsedRealtime()
        // Passing this as host lets the page call back through BrowserPageHost, for example
        // onPageTimeUpdated.
        page!!.attach(activity!!, arguments, browserFragmentLayout, FrameLayout.LayoutParams(-1, -1), this@BrowserFragment)
        Logger.debug(TAG, "attach cost ${SystemClock.elapsedRealtime() - attachStart}")

        pageTiming.attachTime = System.currentTimeMillis()

        // A cached page that is already ready gives readyTime at once; otherwise onPageTimeUpdated
        // supplies it later.
        if (page!!.status == PageStatus.STATUS_PAGE_READY && page!!.fcp > 0) {
            pageTiming.readyTime = page!!.fcp
        }
        // On first creation onStart has not yet set startTime, so this call returns without
        // sending, and onStart sends the report.
        pageTiming.reportOpen(PageHook.buildCommonParams(page!!.pageStats.pageInfo))

        return browserFragmentLayout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.debug(TAG, "onActivityCreated")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permissionConfig = LuckyCatConfigManager.getInstance().permissionConfig
        if (permissionConfig != null) {
            permissionConfig.onRequestAllPermissionsResult(this, permissions, grantResults, true)
        }
    }

    /**
     * Assumes onCreateView has already created the page.
     */
    final override fun reloadPage() {
        page!!.reloadIfIdle()
    }

    override fun onPageTimeUpdated(time: Long) {
        pageTiming.readyTime = time
        pageTiming.reportOpen(PageHook.buildCommonParams(page!!.pageStats.pageInfo))
    }

    override fun interceptClose(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        page!!.resume()
    }

    override fun onPause() {
        super.onPause()
        page!!.pause()
    }

    override fun onStop() {
        super.onStop()
        page!!.onStop()
    }

    fun resumeWebPage() {
        page?.onPageShow()
    }

    fun pauseWebPage() {
        page?.onPageHide()
    }

    override fun onStart() {
        super.onStart()
        // startTime is set only on the first start, so returning to the fragment does not reset
        // the timing.
        if (isFirstStart) {
            isFirstStart = false
            pageTiming.startTime = System.currentTimeMillis()
            pageTiming.reportOpen(PageHook.buildCommonParams(page!!.pageStats.pageInfo))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Fission task pages are offered back under argument 2 and all other pages under -1. The
        // page is always offered, whether or not it came from the cache.
        val recyclable = PreRenderManager.recycleCache(
            if (UrlUtils.isFissionTaskUrl(url)) 2 else -1,
            page!!
        )
        if (recyclable) {
            // Points the page's context at the app context so a recycled page stops referring to
            // this fragment's activity, and tells the page's script that it has been detached.
            page!!.detach()
        } else if (page!!.webView != null) {
            // Not recycled: loading stops and script is disabled before the WebView is cleared and
            // destroyed, and its visibility timer stops.
            page!!.destroyWebView()
        }
    }

    private fun parseArguments() {
        val args = arguments
        // A missing bundle_url leaves url empty, which makes onCreateView skip the cache.
        url = args?.getString("bundle_url") ?: ""
        var pageUrl = RewardUtils.resolvePolarisUrl(url)
        pageUrl = RewardUtils.keepLastQueryParams(pageUrl)
        // Only http task-page URLs are tagged, and the shared flag is cleared so that the tag is
        // added once per process.
        if (SchemaValidator.isHttpUrl(pageUrl) && pageUrl.contains("page/task") && isFirstPageTask) {
            val queryMap = HashMap<String, String>()
            queryMap.put("is_first_page_task", "1")
            pageUrl = UrlUtils.appendParams(pageUrl, queryMap)
            isFirstPageTask = false
        }
        url = pageUrl
        // Subclasses must set isTabClick before onCreate runs, or the page loads as NEW_PAGE.
        openType = if (isTabClick) LoadReason.TAB_CLICK else LoadReason.NEW_PAGE
    }

    final override fun handleBackPressed(): Boolean {
        // Returns false when there is no page, so the caller handles the back press itself.
        return page?.onBackPressIntercept() ?: false
    }

    final override fun getHostActivity(): Activity? {
        return activity
    }
}
