/*
 * Builds and drives one preloadable web page that can move from one host view to another. Its
 * setup is six queued steps that an idle handler runs one per pass, unless resumeLoad or attach
 * finishes them at once. Once attached, the host supplies the activity; visibility is worked out
 * from tabState and the WebView's on-screen state, and is pushed to pageStats and to the page as a
 * bridge event. The web and chrome clients call back through IViewListener to update progress,
 * readiness and the error overlay via ErrorViewHelper. Ad views asked for by the page are placed
 * in adContainer. detach keeps the page for reuse, and destroyWebView tears the WebView down.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import android.os.SystemClock
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.webkit.WebView
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.sdk.bytebridge.web.conduct.IJsLoadUrlResult
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.impl.ad.IBannerAdCallback
import com.bytedance.ug.sdk.luckycat.impl.browser.RenderObject
import com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge.LuckycatJsBridgeHelper
import org.json.JSONObject
import java.util.LinkedList
import java.util.UUID

/**
 * The primary constructor only queues setup, and the secondary one then sets context and url,
 * which the queued steps read when they run later. Building an instance with the primary
 * constructor alone leaves both lateinit properties unset.
 */
class BrowserPage() : IViewListener {

    companion object {
        const val TAG = "LuckycatBrowserPage"

        // visibility 可见性状态
        /** 页面位于前台，UI中可见 */
        private const val VISIBILITY_FULL: Int = 1
        /** 页面位于前台，UI中可部分可见 */
        private const val VISIBILITY_PARTIAL: Int = 2
        /** 页面未位于前台，tab进入切后台 */
        private const val VISIBILITY_BACKGROUND: Int = 3
        /** 页面进入隐藏状态，tab切换非自身  */
        private const val VISIBILITY_HIDDEN: Int = 4
        private const val VISIBILITY_NONE: Int = 0

        protected const val STATE_LOADED = 1
        protected const val STATE_ERROR = 2
    }

    /**
     * All views and the WebView are created on this wrapper rather than on the raw context, which
     * is what lets attach and detach change their context later without rebuilding them.
     */
    lateinit var context: MutableContextWrapper
    /**
     * Non-null only between attach and detach. isAttached, updateVisibility, computeVisibility and
     * the ad methods all check it.
     */
    var host: BrowserPageHost? = null

    lateinit var url: String
    /**
     * Set to LOADING in inflateRootView, then to READY or ERROR by updatePageState and
     * showErrorView.
     */
    var status: PageStatus = PageStatus.STATUS_NONE

    /** 主页面容器view , 该view同时是半屏用户的contentView */
    var rootView: ViewGroup? = null
    private var progressBar: ProgressBar? = null
    /**
     * Either a pooled WebView or a new WebViewImpl; null until createWebView runs, and
     * destroyWebView does not clear the reference.
     */
    var webView: WebView? = null
    private var pageController: ErrorViewHelper? = null
    private var errorView: ErrorPageView? = null
    private var coverView: ErrorPageView? = null

    /**
     * Holds one positioned container per rendered ad, while bannerContainer holds the single
     * banner.
     */
    var adContainer: FrameLayout? = null
    var bannerContainer: ViewGroup? = null
    /**
     * Rendered ad containers keyed by the page's view_id; used to refuse a repeated show and to
     * find the view on destroy.
     */
    val adViews = ArrayMap<String, View>()
    /**
     * Set when a destroy arrives for a view_id that is not in adViews, and cleared at the start of
     * each show. It is one flag shared by all view_ids.
     */
    var rewardDismissed: Boolean = false
    var bannerShowable: Boolean = true
    var screenAdPending: Boolean = false
    var screenAdVisible: Boolean = false

    /**
     * Kept so that loadUrl can hand the load to it.
     */
    private var webClient: LuckyCatWebViewClient? = null
    var jsBridgeHelper: LuckycatJsBridgeHelper? = null
    var contextProviderFactory: XContextProviderFactory? = null
    var pageStats: PageHook = PageHook()
        private set
    /**
     * Drives the periodic visibility rechecks; stopped in destroyWebView.
     */
    private val visibilityTimer = TimerScheduler()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The value last passed to updatePageState, which also goes to the host when the page becomes
     * ready.
     */
    var fcp: Long = 0L
        private set

    /**page 在被唤醒时,其loadreason可能由preload状态切换为tapclick*/
    lateinit var mLoadReason: LoadReason

    /**
     * Starts HIDDEN, matching the initial tabState of 3, so the first shown frame counts as a
     * HIDDEN to FULL transition.
     */
    @Volatile
    var visibilityState: Int = VISIBILITY_HIDDEN
    // 1: 前台, 2: 已暂停, 3: 已停止
    var tabState: Int = 3
    // 暂存优化后待执行的任务
    private val pendingTasks = LinkedList<Runnable>()
    /**
     * Reused by every check so that no Rect is allocated per timer tick or per layout pass.
     */
    private val visibleRect = Rect()

    /**
     * Order matters. createWebView adds the WebView to rootView, initJsBridge needs webView, and
     * the overlays go in at indexes 1 and 2 above it. loadUrl runs last so pageController exists
     * when loading starts. mLoadReason must be set by prepareLoad or resumeLoad before any of
     * these run.
     */
    init {
        pendingTasks.offer(Runnable { inflateRootView() })
        pendingTasks.offer(Runnable { createWebView() })
        pendingTasks.offer(Runnable { initJsBridge() })
        pendingTasks.offer(Runnable { initOverlayViews() })
        pendingTasks.offer(Runnable { startVisibilityTracking() })
        // loadUrl reads mLoadReason when this task runs, not when it is queued, so a reason set by
        // resumeLoad before this step is the one used.
        pendingTasks.offer(Runnable { loadUrl(mLoadReason) })
    }

    constructor(context: Context, url: String) : this() {
        this.context = MutableContextWrapper(context)
        // Common params are added once here; prepareLoad may append is_prerender to the result
        // later.
        this.url = RewardUtils.keepLastQueryParams(UrlUtils.appendCommonParams(url))
    }

    fun prepareLoad(loadReason: LoadReason) {
        // Only preloaded pages carry is_prerender=1 in their URL.
        if (loadReason == LoadReason.PRE_LOAD) {
            url = UrlUtils.appendParams(url, LinkedHashMap<String, String>().apply {
                put("is_prerender", "1")
            })
        }
        // This must be set before the first idle pass, because the queued steps read it.
        mLoadReason = loadReason
        Looper.myQueue().addIdleHandler(MessageQueue.IdleHandler {
            // Runs one queued task per idle pass, in queue order. Returning true keeps the handler
            // registered until the queue is empty. If resumeLoad or attach has already drained the
            // queue, the next pass finds nothing and unregisters it. Looper.myQueue() requires the
            // calling thread to have a Looper.
            val task = pendingTasks.poll()
            if (task != null) {
                task.run()
            }
            // 返回是否还有更多任务
            pendingTasks.size != 0
        })
    }

    fun resumeLoad(loadReason: LoadReason) {
        // Replaces the earlier reason, so the remaining steps, including the queued loadUrl, run
        // with this one, while steps that have already run keep the reason they saw.
        mLoadReason = loadReason
        // 执行剩余的任务
        for (task in pendingTasks) {
            task.run()
        }
        // Runs whatever init steps the idle handler has not reached yet, in order, on the calling
        // thread.
        pendingTasks.clear()
    }

    // 初始化基础视图
    private fun inflateRootView() {
        // Status is marked as loading before any view exists, so a page still in setup reports
        // LOADING.
        status = PageStatus.STATUS_PAGE_LOADING
        var startTime = System.currentTimeMillis()
        // TAB_CLICK is reported as coming from the pre-cache, and PRE_LOAD pages as the PRE_RENDER
        // container.
        var isFromPreCache: Boolean = mLoadReason == LoadReason.TAB_CLICK
        // For example, PRE_LOAD gives PRE_RENDER with isFromPreCache false, TAB_CLICK gives H5
        // with true, and any other reason gives H5 with false.
        var containerType: LoadMode =
            if (mLoadReason == LoadReason.PRE_LOAD)
                LoadMode.PRE_RENDER
            else
                LoadMode.H5
        pageStats.initPageInfo(url, isFromPreCache, containerType, mLoadReason)
        pageStats.onPageLoadStart(url, mLoadReason)
        Logger.debug(TAG, "init view 1 cost " + (System.currentTimeMillis() - startTime))

        startTime = System.currentTimeMillis()
        // Inflated with no parent, so attach can later add rootView to whichever parent it is
        // given; the cast takes the layout root to be a ViewGroup.
        rootView = LayoutInflater.from(context).inflate(R.layout.polaris_browser_fragment, null, false) as ViewGroup
        progressBar = rootView?.findViewById<View>(R.id.ss_htmlprogessbar) as ProgressBar
        adContainer = rootView?.findViewById<FrameLayout>(R.id.ad_container)
        bannerContainer = rootView?.findViewById<ViewGroup>(R.id.banner_container)
        Logger.debug(TAG, "init view 2 cost " + (System.currentTimeMillis() - startTime))
    }

    // 创建WebView
    private fun createWebView() {

        var startTime = System.currentTimeMillis()
        pageStats.onWebViewCreateStart()
        // A pre-created WebView is used when the feature is enabled and one is available. Either
        // way, isFromPreCache is reported to pageStats.
        val isFromPreCache = if (WebViewPool.isEnabled()) {
            val cachedView = WebViewPool.getCachedWebView(context)
            if (cachedView != null) {
                webView = cachedView
                true
            } else {
                webView = WebViewImpl(context)
                false
            }
        } else {
            webView = WebViewImpl(context)
            false
        }
        try {
            // Wrapped so that a failure to set overscroll is only logged and creation carries on.
            webView!!.overScrollMode = View.OVER_SCROLL_NEVER
        } catch (t: Throwable) {
            Logger.debug(TAG, t.message, t)
        }
        val configManager = LuckyCatConfigManager.getInstance()
        if (configManager.isDebug) {
            try {
                Logger.debug("setWebContentsDebuggingEnabled")
                // This is a process-wide WebView setting, so in debug config it applies to every
                // WebView in the app, not just this one.
                WebView.setWebContentsDebuggingEnabled(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        webView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // The client is given this page and, through hook, pageStats, so load events can reach
        // both.
        webClient = LuckyCatWebViewClient(context, this)
        webClient?.hook = pageStats
        webView?.webViewClient = webClient
        val params = ViewGroup.LayoutParams(-1, -1)
        // Index 0 puts the WebView beneath the overlays and the layout's own children. -1 is
        // MATCH_PARENT.
        rootView?.addView(webView, 0, params)
        Logger.debug(TAG, "new webview cost " + (System.currentTimeMillis() - startTime))
        pageStats.onWebViewCreated(webView, isFromPreCache)
    }

    // 初始化 JSBridge
    private fun initJsBridge() {
        var startTime = System.currentTimeMillis()
        contextProviderFactory = XContextProviderFactory()
        // Registers this page so bridge methods can look it up from the factory; the Activity and
        // BrowserFragment holders are added on attach and removed on detach.
        contextProviderFactory?.registerWeakHolder(BrowserPage::class.java, this)
        // Requires createWebView to have run, or webView!! throws.
        jsBridgeHelper = LuckycatJsBridgeHelper(context, webView!!, this, contextProviderFactory!!)
        Logger.debug(TAG, "bind jsb 1 cost " + (System.currentTimeMillis() - startTime))

        startTime = System.currentTimeMillis()
        jsBridgeHelper?.onWebViewCreated()
        Logger.debug(TAG, "bind jsb 2 cost " + (System.currentTimeMillis() - startTime))
    }

    // 启动可见性追踪（定时器）
    private fun startVisibilityTracking() {
        val startTime = System.currentTimeMillis()
        // Visibility is rechecked on every timer tick and every layout pass of the WebView.
        visibilityTimer.startTicking(object : TimerScheduler.TickListener {
            override fun onTick() {
                // Ticks come on the Timer's thread; the WebView and the bridge are used on the main one.
                mainHandler.post { this@BrowserPage.updateVisibility() }
            }
        })
        webView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The view tree calls this on the main thread, so unlike the timer tick it needs
                // no post.
                this@BrowserPage.updateVisibility()
            }
        })
        Logger.debug(TAG, "others cost 3 " + (System.currentTimeMillis() - startTime))
    }

    fun isAttached(): Boolean {
        return host != null
    }

    fun updateVisibility() {
        // Both the timer and the layout listener reach this even while the page is detached;
        // without a host nothing is reported and visibilityState keeps its last value.
        if (host == null) {
            return
        }
        // A null result from a WebView that has not been laid out skips the update, so the first
        // report waits for a non-zero size.
        val state = computeVisibility() ?: return
        // The event is sent before visibilityState is updated, so "from" carries the previous
        // state.
        if (visibilityState != state) {
            pageStats.reportVisibilityChange(url, visibilityState, state)
            // Ads are requested only on a HIDDEN to FULL transition, and only for fission task
            // URLs.
            if (visibilityState == VISIBILITY_HIDDEN && state == VISIBILITY_FULL) {
                if (UrlUtils.isFissionTaskUrl(url)) {
                    addBannerAd()
                    addScreenAd()
                }
            }
            val data = JSONObject()
            data.put("page_visibility_from", visibilityState)
            data.put("page_visibility_to", state)
            // getWebview()!! cannot fail here, because computeVisibility has already read the
            // WebView's size.
            JsBridge.sendEvent("luckycatVisibilityChange", data, getWebview()!!, object : IJsLoadUrlResult {
                override fun loadUrlResult(status: Int, value: String) {
                    Logger.debug(TAG, "luckycatVisibilityChange data:$data  status: $status value: $value")
                }
            })
            visibilityState = state
        }
    }

    /**
     * Returns null while detached or before the WebView has a non-zero size. Callers then either
     * skip the update or fall back to HIDDEN. tabState 1 gives FULL when any part is on screen,
     * otherwise PARTIAL. tabState 2 gives BACKGROUND, and anything else gives HIDDEN.
     */
    private fun computeVisibility(): Int? {
        if (host == null) {
            return null
        }
        if (getWebview()!!.width == 0 || getWebview()!!.height == 0) {
            return null
        }
        visibleRect.setEmpty()
        val visible = webView!!.getGlobalVisibleRect(visibleRect)
        return if (tabState == 1) {
            if (visible) VISIBILITY_FULL else VISIBILITY_PARTIAL
        } else if (tabState == 2) {
            VISIBILITY_BACKGROUND
        } else if (tabState == 3) {
            VISIBILITY_HIDDEN
        } else {
            VISIBILITY_HIDDEN
        }
    }

    // 加载异常视图等完成后，才能调用loadUrl
    private fun initOverlayViews() {
        // The error view sits at index 1 and the cover at index 2, so both draw above the WebView
        // at index 0.
        errorView = PageOverlayView(this.context) as ErrorPageView
        if (errorView != null) {
            val view: ViewGroup = errorView!!.view
            rootView!!.addView(view, 1, ViewGroup.LayoutParams(-1, -1))
        }
        coverView = PageOverlayView(this.context) as ErrorPageView
        if (coverView != null) {
            val view: ViewGroup = coverView!!.view
            rootView!!.addView(view, 2, ViewGroup.LayoutParams(-1, -1))
        }
        // Any earlier controller is destroyed before it is replaced, so running this step again
        // does not leave one behind.
        pageController?.destroy()
        // Only errorView goes to the controller; coverView is added to the layout but is not
        // handed to it.
        pageController = ErrorViewHelper(errorView, this)
        pageController?.setPageStats(pageStats)
    }

    override fun loadUrl(loadReason: LoadReason) {
        // Records the reason so that reloadIfIdle reloads with the same one.
        mLoadReason = loadReason
        val startTime = System.currentTimeMillis()
        // Returns before any stats event when no WebView exists yet.
        if (webView == null) {
            return
        }
        pageStats.onLoadUrl()
        // Headers are copied into a new map before being handed to the client.
        val headers = HashMap(HeaderHelper.getHeaders())
        // The client does the actual load, and pageController then shows its loading state for the
        // same url and reason.
        webClient?.loadPage(webView, url, headers)
        Logger.debug(TAG, "load reason ${loadReason.reason} ,load url : $url")
        pageController?.startLoading(webView, url, loadReason.reason)
        Logger.debug(TAG, "loadurl cost " + (System.currentTimeMillis() - startTime))
    }

    // 插入半屏webview的主要逻辑
    fun attach(activity: Activity, bundle: Bundle?, parent: ViewGroup, layoutParams: ViewGroup.LayoutParams, host: BrowserPageHost) {
        // A page that is not fully initialized is finished here synchronously, because the code
        // below needs rootView and webView.
        if (!pendingTasks.isEmpty()) {
            Logger.debug(TAG, "attach but not inited, init first")
            // 执行剩余的任务
            for (task in pendingTasks) {
                task.run()
            }
            pendingTasks.clear()
        }
        // Bundle settings and a new chrome client bound to this activity are applied on every
        // attach, so a page moved to another host gets that host's activity.
        handleAttachBundle(activity, bundle)

        // Views were built on this wrapper, so switching its base to the activity gives them an
        // activity context while attached. detach switches it back to the application context.
        this.context.baseContext = activity
        this.host = host

        // 注册宿主Activity环境实例和半屏宿主页面实例
        contextProviderFactory?.registerWeakHolder(Activity::class.java, activity)
        // The cast requires every host passed here to be a BrowserFragment, otherwise it throws
        // ClassCastException.
        contextProviderFactory?.registerWeakHolder(BrowserFragment::class.java, host as BrowserFragment)
        // Index 0 places the page beneath any children the parent already has.
        parent.addView(rootView, 0, ViewGroup.LayoutParams(-1, -1))

        if (UrlUtils.isFissionTaskUrl(url)) {
            // Attaching a fission task page clears the flag, so the next screen ad needs another
            // pause on a non-fission page first.
            AdSessionManager.setFromSubBrowser(false)
        }
        // Sent once rootView is in the parent; the !! holds because the pending setup above has
        // been run.
        JsBridge.sendEvent("luckycatAttach", JSONObject(), webView!!, object : IJsLoadUrlResult {
            override fun loadUrlResult(status: Int, value: String) {
                Logger.debug(TAG, "luckycatAttach status: $status value: $value")
            }
        })
    }

    private fun handleAttachBundle(activity: Activity, bundle: Bundle?) {
        // A missing bundle or key gives false, which turns the web title off.
        val showWebTitle: Boolean = bundle?.getBoolean("bundle_user_webview_title", false) ?: false
        applyWebViewBundle(bundle)
        setupChromeClient(activity, showWebTitle)
    }

    private fun applyWebViewBundle(bundle: Bundle?) {
        // The white default applies only without a bundle. A bundle lacking the key yields null
        // and leaves the background unchanged.
        var webViewBgColor: String? = "#ffffff"
        // The empty default means no text zoom is applied when there is no bundle.
        var webViewTextZoom: String? = ""
        if (bundle != null) {
            webViewBgColor = bundle.getString("webview_bg_color")
            webViewTextZoom = bundle.getString("webview_text_zoom")
        }
        if (!TextUtils.isEmpty(webViewBgColor)) {
            try {
                // An unparsable colour string makes parseColor throw; the error is swallowed and
                // the background is left as it was.
                webView!!.setBackgroundColor(Color.parseColor(webViewBgColor))
            } catch (t: Throwable) {
                //do nothing
            }
        }
        if (!TextUtils.isEmpty(webViewTextZoom)) {
            try {
                // For example, "90" sets zoom 90, "120" parses but is out of range and is ignored,
                // and "abc" throws and is ignored.
                val textZoom: Int = Integer.valueOf(webViewTextZoom!!)
                // Text zoom is accepted only in 1..100. Values that fail to parse or fall outside
                // the range are ignored.
                if (textZoom <= 0 || textZoom > 100) {
                    return
                }
                webView!!.settings.textZoom = textZoom
            } catch (t: Throwable) {
                //do nothing
            }
        }
    }

    private fun setupChromeClient(activity: Activity, showWebTitle: Boolean) {
        val chromeClient = LuckyCatChromeClient(webView, activity, this)
        webView!!.webChromeClient = chromeClient
        chromeClient.setTitleEnabled(showWebTitle)
    }

    override fun interceptClose(): Boolean {
        // The host decides (the task tab hands the close to its ITaskTabCallback).
        return host?.interceptClose() ?: false
    }

    override fun updatePageState(isReady: Boolean, fcp: Long) {
        Logger.debug(TAG, "pageReady")
        // fcp is stored whether or not the page is ready, but only a ready page passes it to the
        // host.
        this.fcp = fcp
        // The controller hears about readiness first; onBackPressIntercept later reads it back
        // through isPageReady.
        if (pageController != null) pageController!!.setPageReady(isReady)
        if (isReady) {
            pageStats.onPageShowSuccess()
            status = PageStatus.STATUS_PAGE_READY
            host?.onPageTimeUpdated(fcp)
        } else {
            pageStats.onErrorPageShow(90100)
            status = PageStatus.STATUS_PAGE_ERROR
        }

        if (isReady) {
            // Visibility is reported twice: at readiness with 0, and one second later with 1.
            pageStats.reportVisible(url, 0, computeVisibility() ?: VISIBILITY_HIDDEN)
            // The delayed report is never cancelled, so if the page detaches within that second,
            // computeVisibility returns null and HIDDEN is reported.
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    pageStats.reportVisible(url, 1, computeVisibility() ?: VISIBILITY_HIDDEN)
                }
            }, 1000)
        }
    }

    override fun updateProgress(view: WebView?, progress: Int) {
        if (progressBar == null) {
            return
        }
        PageHook.onProgressChanged(progress)
        progressBar!!.progress = progress
        // The bar is hidden 500 ms after reaching 100. Any other update makes it visible.
        if (progress >= 100) {
            progressBar!!.postDelayed(object : Runnable {
                override fun run() {
                    if (progressBar != null) {
                        progressBar!!.visibility = View.GONE
                    }
                }
            }, 500)
            if (pageController != null) {
                pageController!!.finishLoading("progress_finished")
            }
        }
        // Any update ends with the bar VISIBLE, so at 100 the bar is shown at once and the posted
        // GONE hides it 500 ms later.
        if (progressBar!!.visibility == View.VISIBLE) return
        progressBar!!.visibility = View.VISIBLE
    }

    override fun showErrorView(view: WebView?, errorCode: Int) {
        status = PageStatus.STATUS_PAGE_ERROR
        if (pageController != null) pageController!!.showErrorView(view, errorCode)
    }

    override fun onWebViewPageFinished(view: WebView?, url: String?) {
        if (pageController != null) {
            // Page-finished resumes the controller that page-started paused in
            // onWebViewPageStarted.
            pageController!!.resume()
        }
        pageStats.onLoadResourceSuccess()
    }

    override fun onWebviewHtmlFinished(view: WebView?) {
        if (pageController != null) {
            pageController!!.onHtmlReady()
        }
    }

    override fun onWebViewPageStarted(view: WebView?, url: String?) {
        if (pageController != null) pageController!!.pause()
        pageStats.onLoadTemplateSuccess()
    }

    override fun dismissLoading(reason: String?) {
        // A null or empty reason is reported as "unknown_reason".
        pageController!!.finishLoading(if (reason != null && reason.length > 0) reason else "unknown_reason")
    }

    override fun getWebview(): WebView? {
        return webView
    }

    override fun onBackPressIntercept(): Boolean {
        // Back is consumed only when the page is ready with no loading or error view showing. The
        // page is told to handle closing itself.
        if (webView != null && !errorView!!.isLoading && !errorView!!.isShowingError &&
                pageController!!.isPageReady
        ) {
            val data = JSONObject()
            JsBridge.sendEvent("luckycatCloseWebviewListener", data, webView!!)
            return true
        }
        return false
    }

    fun reloadIfIdle() {
        // While init tasks remain, the queued loadUrl task will perform the load, so reloading
        // here would load twice.
        if (pendingTasks.isEmpty()) {
            this.loadUrl(mLoadReason)
        }
    }

    fun onPageShow() {
        Logger.debug(TAG, "onPageVisible")
        if (jsBridgeHelper != null) {
            jsBridgeHelper!!.onResume()
        }
    }

    fun onPageHide() {
        Logger.debug(TAG, "onPageVisible")
        if (jsBridgeHelper != null) {
            jsBridgeHelper!!.onPause()
        }
    }

    fun detach() {
        val configManager = LuckyCatConfigManager.getInstance()
        // The application context replaces the activity so the detached page does not keep it.
        this.context.baseContext = configManager.context

        // Only the holders added at attach are removed; the BrowserPage holder from initJsBridge
        // stays for the next attach.
        contextProviderFactory?.removeProvider(Activity::class.java)
        contextProviderFactory?.removeProvider(BrowserFragment::class.java)

        (rootView?.parent as? ViewGroup)?.removeView(rootView)
        host = null
        // Resetting the flag lets the banner be shown again on the next attach.
        bannerShowable = true
        // Ads go away with the host, and clearing adViews means a later show with the same view_id
        // is not refused as a repeat.
        bannerContainer?.removeAllViews()
        adContainer?.removeAllViews()
        adViews.clear()

        // webView!! holds for a page that was attached, because attach finishes all pending setup.
        JsBridge.sendEvent("luckycatDetach", JSONObject(), webView!!, object : IJsLoadUrlResult {
            override fun loadUrlResult(status: Int, value: String) {
                Logger.debug(TAG, "luckycatDetach status: $status value: $value")
            }
        })
    }

    fun destroyWebView() {
        // The timer stops first so that no new tick posts updateVisibility for a WebView that is
        // being destroyed.
        visibilityTimer.stopTicking()
        webView?.let {
            // JavaScript is disabled and loading stopped before destroy. The bridge is unbound
            // last.
            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.clearHistory()
            it.clearView()
            it.removeAllViews()
            it.destroy()
            XBridgeHandler.unbindJsBridge(it)
        }
    }

    fun pause() {
        webView!!.onPause()
        jsBridgeHelper!!.onPause()
        // tabState 2 maps to BACKGROUND.
        tabState = 2
        // Reported at once, unlike in resume. For example, a fully visible page goes from FULL (1)
        // to BACKGROUND (3).
        updateVisibility()
        // Leaving a non-fission page sets the flag that addScreenAd requires and consumes.
        if (!UrlUtils.isFissionTaskUrl(url)) {
            AdSessionManager.setFromSubBrowser(true)
        }
    }

    fun resume() {
        try {
            // Only onResume is guarded: a throw there is logged, and the bridge still resumes.
            webView!!.onResume()
        } catch (t: Throwable) {
            Logger.debug(TAG, t.message, t)
        }
        jsBridgeHelper?.onResume()
        // There is no immediate visibility update here; the next timer tick or layout pass reports
        // it.
        tabState = 1
    }

    fun onStop() {
        // tabState 3 maps to HIDDEN, so a later resume that reaches FULL counts as HIDDEN to FULL
        // and may request ads again, while a return from pause starts at BACKGROUND and does not.
        tabState = 3
        // A screen ad already on screen clears any pending request.
        if (screenAdVisible) screenAdPending = false
        updateVisibility()
    }

    /**
     * Handles a render request from the page: "show" loads an express ad for ad_rit and places it
     * at the given bounds, and "destroy" removes it. Each path answers through callback with the
     * view_id and the action.
     */
    fun renderAd(renderObject: RenderObject, callback: RenderObject.RenderResultListener) {
        val viewId = renderObject.view_id
        val action = renderObject.action
        // A page that is not attached has no activity to show an ad in.
        val activity = host?.getHostActivity() ?: return callback.result(viewId, action, RenderObject.STATUS_ERR_ON_CREATE, false, -1, "page not attached")
        // Only "show" needs the rit (the bridge method checks it); "destroy" goes on without one.
        val adRit = renderObject.ad_rit
        if (action == "show" && adRit != null) {
            if (adViews.containsKey(viewId)) {
                // Result codes used here: 1 shown or removed, 2 load event or failure, 3 exception
                // while adding the view, 4 view_id already showing.
                callback.result(viewId, action, RenderObject.STATUS_ERR_ON_REQ_REPEAT, false)
                return
            }
            val loader = AdLoaderFactory.getLoader(adRit)
            if (loader == null) {
                Logger.error(TAG, "ad_rit = null")
                callback.result(viewId, action, RenderObject.STATUS_ERR_ON_CREATE, false, -1, "no ad sdk")
                return
            }
            val (height, width, x, y) = renderObject.bounds
            val corners = renderObject.corners
            val adKey = AdKey(adRit, width, height)
            val extraMap = HashMap<String, String>()
            // Each request carries a fresh random jf_req_id and the device id as extra parameters.
            extraMap["jf_req_id"] = UUID.randomUUID().toString()
            val configManager = LuckyCatConfigManager.getInstance()
            extraMap["media_did"] = configManager.deviceId
            // Cleared at the start of each show, so a destroy meant for an earlier request does
            // not drop this request's view.
            rewardDismissed = false

            // Read before loading, then reported with every result and with the show event.
            val isCached = loader.canReuse()
            val startTime = SystemClock.elapsedRealtime()
            loader.loadAdByKeyWithActivity(activity, adKey, extraMap,
                object : ExpressAdListener {
                override fun onRenderSuccess(adView: View) {
                    // A destroy that arrived before the ad view was ready sets rewardDismissed in
                    // dismissAd. The late view is then dropped and the flag reset.
                    if (rewardDismissed) {
                        rewardDismissed = false
                        return
                    }
                    try {
                        val container = FrameLayout(context)
                        // Width is truncated to an Int and height is left to wrap the ad. The
                        // bounds height is only used in the AdKey.
                        val layoutParams = FrameLayout.LayoutParams(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                        // x and y are set directly as the container's position inside adContainer,
                        // with no unit conversion.
                        container.x = x
                        container.y = y
                        container.layoutParams = layoutParams
                        val background = context.getDrawable(R.drawable.luckycat_shape_web_render_view) as GradientDrawable?
                        val cornerRadius = FloatArray(8)
                        // GradientDrawable.cornerRadii takes an x,y pair per corner, so each of
                        // the four corner values is doubled. For example, corners [8,8,0,0]
                        // becomes [8,8,8,8,0,0,0,0].
                        cornerRadius[0] = (corners[0] as Number).toFloat()
                        cornerRadius[1] = cornerRadius[0]
                        cornerRadius[2] = (corners[1] as Number).toFloat()
                        cornerRadius[3] = cornerRadius[2]
                        cornerRadius[4] = (corners[2] as Number).toFloat()
                        cornerRadius[5] = cornerRadius[4]
                        cornerRadius[6] = (corners[3] as Number).toFloat()
                        cornerRadius[7] = cornerRadius[6]
                        // 5dp of vertical padding on each side, converted to pixels.
                        val paddingSize = ViewUtils.dipToPx(context, 5f).toInt()
                        background!!.cornerRadii = cornerRadius
                        container.background = background
                        container.setPadding(0, paddingSize, 0, paddingSize)
                        // -2 is WRAP_CONTENT, so the ad keeps its own size and is centred in the
                        // padded, rounded container.
                        container.addView(adView, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
                        adContainer!!.addView(container)
                        // The view is recorded only after a successful add, so a failed add leaves
                        // no entry and a later show for the same view_id is not refused.
                        adViews[viewId] = container
                        callback.result(viewId, action, RenderObject.STATUS_OK, isCached)
                    } catch (t: Throwable) {
                        // Any throw in this block, such as a corners list shorter than four or a
                        // non-numeric entry, is reported as STATUS_ERR_ON_SHOW.
                        callback.result(viewId, action, RenderObject.STATUS_ERR_ON_SHOW, isCached)
                    }
                }

                // This callback removes the ad with action "dislike" and reports a close event.
                override fun onDislike() {
                    dismissAd(viewId, "dislike", callback)
                    EventReporter.reportEvent("express_ad_close", Pair("task_name", viewId))
                }

                override fun onAdShow() {
                    EventReporter.reportEvent("express_ad_show", Pair("task_name", viewId), Pair("duration", SystemClock.elapsedRealtime() - startTime), Pair("rit", adKey.codeId), Pair("code", 0), Pair("hit_cache", isCached))
                }

                override fun onAdClicked() {
                    EventReporter.reportEvent("express_ad_click", Pair("task_name", viewId))
                }

                override fun onRenderFail(code: Int, msg: String?) {
                    // Render and load failures both report STATUS_ERR_ON_CREATE, with the SDK's
                    // code and message passed on.
                    callback.result(viewId, action, RenderObject.STATUS_ERR_ON_CREATE, isCached, code, msg ?: "")
                }

                override fun onLoadFail(code: Int, msg: String?) {
                    callback.result(viewId, action, RenderObject.STATUS_ERR_ON_CREATE, isCached, code, msg ?: "")
                }
            })
        } else if (action == "destroy") {
            dismissAd(viewId, action, callback)
        }
    }

    /**
     * Removes the container for viewId if it is there, and answers STATUS_OK either way.
     */
    fun dismissAd(viewId: String, action: String, callback: RenderObject.RenderResultListener) {
        if (adViews.containsKey(viewId)) {
            adContainer!!.removeView(adViews[viewId])
            adViews.remove(viewId)
        } else {
            // With no view yet, the flag makes onRenderSuccess drop the view when it arrives.
            rewardDismissed = true
            Logger.debug(TAG, "Reward dialog already dismiss, skip add ad view.")
        }
        callback.result(viewId, action, RenderObject.STATUS_OK, false)
    }

    private fun addBannerAd() {
        Logger.info(TAG, "addBannerAd start")
        // After one successful render, banners stay off until detach, even after a dislike removes
        // the view.
        if (!bannerShowable) {
            Logger.debug(TAG, "addBannerAd show before")
            return
        }
        // Skips when a banner view is already in the container.
        if (bannerContainer!!.childCount > 0) {
            Logger.debug(TAG, "addBannerAd showing")
            return
        }
        val activity = host?.getHostActivity()
        if (activity == null) {
            Logger.warn(TAG, "has not been attached, no activity context")
            return
        }

        ExcitationAdManager.showBannerAd(activity, object : IBannerAdCallback {
            override fun onRenderSuccess(view: View) {
                Logger.info(TAG, "addBannerAd success")
                bannerContainer!!.removeAllViews()
                val layoutParams = FrameLayout.LayoutParams(-1, -2)
                layoutParams.gravity = Gravity.BOTTOM
                bannerContainer!!.addView(view, layoutParams)
                bannerShowable = false
            }

            override fun onFail(code: Int, msg: String) {
                Logger.error(TAG, "addBannerAd fail$code $msg")
            }

            override fun onDislikeSelect() {
                bannerContainer?.removeAllViews()
            }
        }, Uri.parse(url).path)
    }

    /**
     * Reached only from updateVisibility on a HIDDEN to FULL change for fission pages, and it also
     * needs the flag that pause sets on a non-fission page.
     */
    private fun addScreenAd() {
        Logger.info(TAG, "addScreenAd start")
        // onShow sets this flag and onClose clears it, so a request made while a screen ad is on
        // screen is skipped.
        if (screenAdVisible) {
            Logger.info(TAG, "addScreenAd isOnScreen fail")
            return
        }
        val activity = host?.getHostActivity()
        if (activity == null) {
            Logger.warn(TAG, "has not been attached, no activity context")
            return
        }
        // The flag is consumed, so one screen ad is attempted per return from a non-fission page.
        if (AdSessionManager.isFromSubBrowser()) {
            // The flag is cleared before the request, so a failed request uses it up too.
            AdSessionManager.setFromSubBrowser(false)
        } else {
            Logger.info(TAG, "addScreenAd getIsFromSubBrowser fail")
            return
        }
        ExcitationAdManager.showScreenAd(activity, object : ScreenAdCallback {
            override fun onSuccess() {
                Logger.info(TAG, "addScreenAd success")
            }

            override fun onFail(code: Int, msg: String) {
                Logger.error(TAG, "addScreenAd fail$code $msg")
            }

            override fun onShow() {
                Logger.info(TAG, "addScreenAd onAdShow")
                screenAdVisible = true
            }

            override fun onClose() {
                Logger.info(TAG, "addScreenAd onAdClose")
                screenAdVisible = false
            }
        }, Uri.parse(url).path)
    }
}
