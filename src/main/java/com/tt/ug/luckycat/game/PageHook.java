/*
 * Tracks the lifecycle of one page load inside a WebView container and reports each step as log
 * lines and analytics events. A PageLoadTiming record in pageInfo collects flags and millisecond
 * timestamps as callbacks arrive (webview creation, load start, URL load, template and resource
 * success, then show success or error page). Durations are derived from pairs of those timestamps,
 * and timingError is set when a step repeats or its prerequisite has not been recorded. Most
 * reports carry the map that buildCommonParams builds from the current record. The expected order
 * is initPageInfo, then onPageLoadStart (which onNativeHookFinish depends on), and a load is
 * closed by onPageShowSuccess or onErrorPageShow clearing the loading flag.
 */
package com.tt.ug.luckycat.game;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.ug.sdk.luckycat.api.model.LuckyCatFetchError;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class PageHook {
    private static final String TAG = "UG_SDK_LUCKYCAT_PAGE_HOOK_TAG";
    /**
     * Shared by all instances: true until the first onWebViewCreated call on any instance, and
     * copied into each record by initPageInfo, so only records initialised before that call report
     * is_first_create as 1.
     */
    private static boolean firstCreate;
    /**
     * The record that every callback reads and updates. It is created in the constructor and never
     * reassigned here, so the null checks in the timing methods do not fire for it.
     */
    public PageLoadTiming pageInfo;
    /**
     * Assigned only in onPageLoadStart, and always to the same object as pageInfo, so
     * onNativeHookFinish needs onPageLoadStart to have run first or it dereferences null.
     */
    PageLoadTiming previousPageInfo;
    /**
     * Set in onWebViewCreated. Otherwise it is only read as a gate: the visibility reports do
     * nothing while it is null.
     */
    private WebView webView;

    static {
        PageHook.firstCreate = true;
    }

    public PageHook() {
        this.pageInfo = new PageLoadTiming();
    }

    /**
     * Seeds the record before the first onPageLoadStart. getPageLoadType may clear the stored
     * first-tab flag as a side effect, so calling this more than once for a tab changes the
     * result.
     */
    public final void initPageInfo(final String url, final boolean isTab, final LoadMode loadMode, final LoadReason loadReason) {
        this.pageInfo.url = url;
        this.pageInfo.loadReason = loadReason;
        this.pageInfo.loadMode = loadMode;
        this.pageInfo.pageLoadType = getPageLoadType(isTab);
        this.pageInfo.firstCreate = PageHook.firstCreate;
        this.pageInfo.tab = isTab;
    }

    /**
     * Non-tab pages are always new_page. For tabs, the stored flag first_load_task_tab defaults to
     * true, so the first tab seen gets tab_first and the flag is written false right away; every
     * later tab gets tab until that stored value is reset.
     */
    private static String getPageLoadType(final boolean isTab) {
        String pageLoadType;
        if (!isTab) {
            pageLoadType = "new_page";
        } else if (KeyValueStore.getDefaultInstance().getBoolean("first_load_task_tab", Boolean.TRUE)) {
            pageLoadType = "tab_first";
            KeyValueStore.getDefaultInstance().putBoolean("first_load_task_tab", false);
        } else {
            pageLoadType = "tab";
        }
        return pageLoadType;
    }

    /**
     * Private and not called in this class; it only flips the visibility flag that is reported as
     * page_visible.
     */
    private void onPageVisible() {
        Logger.debug("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "onPageVisible");
        if (this.pageInfo != null) {
            this.pageInfo.pageVisible = true;
        }
    }

    /**
     * Leaving the page also sets pageOut, which stays true until the next onPageLoadStart resets
     * it.
     */
    private void onPageInvisible() {
        Logger.debug("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "onPageInvisible");
        if (this.pageInfo != null) {
            this.pageInfo.pageVisible = false;
            this.pageInfo.pageOut = true;
        }
    }

    /**
     * Reports false when there is no record, rather than throwing.
     */
    private boolean isPageVisible() {
        boolean visible;
        if (this.pageInfo != null) {
            visible = this.pageInfo.pageVisible;
        } else {
            visible = false;
        }
        return visible;
    }

    /**
     * Starts a new load on the shared record. If the previous load never reached onPageShowSuccess
     * or onErrorPageShow, its loading flag is still true, and an error_start event is sent first.
     * That event carries the old state plus the reason of the new load that interrupted it.
     */
    public final void onPageLoadStart(final String url, final LoadReason loadReason) {
        // Both fields now point to one object, so the loading check below reads the state left by
        // the last load before the fields are overwritten.
        this.previousPageInfo = this.pageInfo;
        if (this.previousPageInfo.loading) {
            final JSONObject commonParams = buildCommonParams(this.previousPageInfo);
            try {
                commonParams.put("error_load_reason", loadReason.reason);
            } catch (JSONException ex) {
                Logger.error("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", ex.getMessage(), ex);
            }
            Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_load_error_start;common_params:" + commonParams);
            // events are sent with a detached copy of the params
            JSONObject errorParams = null;
            try {
                // A copy is made by serialising and reparsing, so later changes cannot alter the
                // sent map. If parsing fails, null is passed to sendEvent.
                errorParams = new JSONObject(commonParams.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            LuckyCatEventReporter.sendEvent("ug_sdk_luckycat_page_load_error_start", errorParams);
        }
        // Only the fields set here are reset per load. End, URL, template and resource timestamps
        // from an earlier load on this record stay set, so the once-only checks in those callbacks
        // will flag timingError.
        this.pageInfo.loadReason = loadReason;
        this.pageInfo.url = url;
        this.pageInfo.pageLoadStartTimestamp = System.currentTimeMillis();
        this.pageInfo.pageOut = false;
        this.pageInfo.loading = true;
        // tab_first survives only for a load caused by TAB_CLICK. Any other reason, such as a
        // reload, downgrades it to tab for this and later loads.
        if (this.pageInfo.pageLoadType.equals("tab_first") && LoadReason.TAB_CLICK != loadReason) {
            this.pageInfo.pageLoadType = "tab";
        }
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_load_start_;common_params:" + buildCommonParams(this.pageInfo));
        JSONObject startParams = null;
        try {
            startParams = new JSONObject(buildCommonParams(this.pageInfo).toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        LuckyCatEventReporter.sendEvent("ug_sdk_luckycat_page_load_start", startParams);
    }

    /**
     * Records the end time and derives durations, then sends the end event and the duration
     * report. Example: start 1000, resource success 1600, end 2000 gives pageLoadDuration 1000 and
     * resourceToLoadEndDuration 400.
     */
    private void onPageLoadEnd(final boolean success, final int errorCode) {
        if (this.pageInfo != null) {
            final PageLoadTiming timing = this.pageInfo;
            Logger.debug("PageInfo", "onPageLoadEnd");
            // The end is recorded once per record. A second end only marks timingError and keeps
            // the first timestamp.
            if (timing.pageLoadEndTimestamp != -1L) {
                Logger.debug("PageInfo", "mPageLoadEndTimestamp != -1");
                timing.timingError = true;
            } else {
                timing.pageLoadEndTimestamp = System.currentTimeMillis();
                if (timing.pageLoadStartTimestamp == -1L) {
                    Logger.debug("PageInfo", "mPageLoadStartTimestamp == -1");
                    timing.timingError = true;
                } else {
                    timing.pageLoadDuration = timing.pageLoadEndTimestamp - timing.pageLoadStartTimestamp;
                    // The resource-to-end span is computed only for successful loads, and it needs
                    // onLoadResourceSuccess to have run first.
                    if (success) {
                        if (timing.loadResourceSuccessTimestamp == -1L) {
                            Logger.debug("PageInfo", "mLoadResourceSuccessTimestamp == -1");
                            timing.timingError = true;
                        } else {
                            timing.resourceToLoadEndDuration = timing.pageLoadEndTimestamp - timing.loadResourceSuccessTimestamp;
                        }
                    }
                }
            }
        }
        // Computed from the clock again rather than from pageLoadEndTimestamp, so it is still
        // reported when the branch above skipped the timing fields.
        final long duration = System.currentTimeMillis() - this.pageInfo.pageLoadStartTimestamp;
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_load_end_;isSuccess:" + success + ";errorCode:" + errorCode + ";duration:" + duration + ";common_params:" + buildCommonParams(this.pageInfo));
        final JSONObject commonParams = buildCommonParams(this.pageInfo);
        JSONObject endParams = null;
        try {
            endParams = new JSONObject(commonParams.toString());
            // is_succ is sent as the strings succ or fail rather than as a boolean or a number.
            endParams.put("is_succ", success ? "succ" : "fail");
            endParams.put("error_code", errorCode);
            endParams.put("duration", duration);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        LuckyCatEventReporter.sendEvent("ug_sdk_luckycat_page_load_end", endParams);
        this.reportPageLoadDuration(success, errorCode, duration);
    }

    private void reportPageLoadDuration(final boolean success, final int errorCode, final long duration) {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_load_duration_;duration:" + duration + ";common_params:" + buildCommonParams(this.pageInfo));
        LuckyCatEventReporter.reportPageLoadDuration(success, errorCode, duration, buildCommonParams(this.pageInfo), this.pageInfo);
    }

    /**
     * Marks the moment the URL is handed to the WebView. It updates the URL timestamps, sends a
     * load_url event, and reports time since webview creation. Example: create start 100, create
     * end 300, load URL at 500 gives 200 after create end and 400 after create start.
     */
    public final void onLoadUrl() {
        if (this.pageInfo != null) {
            final PageLoadTiming timing = this.pageInfo;
            Logger.debug("PageInfo", "onLoadResourceSuccess");
            final long currentTimeMillis = System.currentTimeMillis();
            // firstLoadUrlTimestamp keeps the earliest call, while loadUrlTimestamp below moves to
            // the latest call and is what webview_load_timestamp reports.
            if (timing.firstLoadUrlTimestamp <= 0L) {
                timing.firstLoadUrlTimestamp = currentTimeMillis;
            }
            timing.loadUrlTimestamp = currentTimeMillis;
            // startLoadUrlTimestamp is written once per record. It is the base that
            // onLoadTemplateSuccess and onLoadResourceSuccess measure from, and a repeat call only
            // flags timingError.
            if (timing.startLoadUrlTimestamp != -1L) {
                Logger.debug("PageInfo", "mStartLoadUrlTimestamp != -1");
                timing.timingError = true;
            } else {
                timing.startLoadUrlTimestamp = System.currentTimeMillis();
                if (timing.pageLoadStartTimestamp == -1L) {
                    Logger.debug("PageInfo", "mPageLoadStartTimestamp == -1");
                    timing.timingError = true;
                } else {
                    timing.startLoadUrlDuration = timing.startLoadUrlTimestamp - timing.pageLoadStartTimestamp;
                }
            }
        }
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_load_url_;common_params:" + buildCommonParams(this.pageInfo));
        JSONObject loadUrlParams = null;
        try {
            loadUrlParams = new JSONObject(buildCommonParams(this.pageInfo).toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        LuckyCatEventReporter.sendEvent("ug_sdk_luckycat_page_load_url", loadUrlParams);
        LuckyCatEventReporter.reportWebViewLoadStart(this.pageInfo.loadUrlTimestamp, this.pageInfo.loadUrlTimestamp - this.pageInfo.webViewCreateEndTimestamp, this.pageInfo.loadUrlTimestamp - this.pageInfo.webViewCreateStartTimestamp, buildCommonParams(this.pageInfo));
    }

    /**
     * Closes a failed load: the error-page event is sent, then the end event with the error code.
     */
    public final void onErrorPageShow(final int errorCode) {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_error_page_show_;common_params:" + buildCommonParams(this.pageInfo));
        LuckyCatEventReporter.reportPageErrorShow(errorCode, buildCommonParams(this.pageInfo));
        this.onPageLoadEnd(false, errorCode);
        // Cleared after onPageLoadEnd, so the end event still reports loading_status 1. A
        // following onPageLoadStart then sees no unfinished load.
        this.pageInfo.loading = false;
    }

    /**
     * Closes a successful load. The show event carries the time since load start, then
     * onPageLoadEnd sends the end event with success and error code 0.
     */
    public final void onPageShowSuccess() {
        final long duration = System.currentTimeMillis() - this.pageInfo.pageLoadStartTimestamp;
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_show_success;common_params:" + buildCommonParams(this.pageInfo));
        final JSONObject commonParams = buildCommonParams(this.pageInfo);
        JSONObject showParams = null;
        try {
            showParams = new JSONObject(commonParams.toString());
            showParams.put("duration", duration);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        LuckyCatEventReporter.sendEvent("ug_sdk_luckycat_page_show_success", showParams);
        this.onPageLoadEnd(true, 0);
        // Same order as onErrorPageShow: loading is cleared only after the end event is built.
        this.pageInfo.loading = false;
    }

    public final void onErrorPageClick(final int errorCode) {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_error_page_click_;common_params:" + buildCommonParams(this.pageInfo));
        LuckyCatEventReporter.reportPageErrorClick(errorCode, buildCommonParams(this.pageInfo));
    }

    public final void onNativeHookStart() {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_hook_native_started_;common_params:" + buildCommonParams(this.pageInfo));
        LuckyCatEventReporter.reportPageHookNativeStarted(buildCommonParams(this.pageInfo));
    }

    /**
     * The branch only picks which reference to report from. After onPageLoadStart both fields hold
     * the same record, so either branch reports that one record.
     */
    public final void onNativeHookFinish() {
        PageLoadTiming pageLoadTiming;
        if (this.previousPageInfo.loading) {
            pageLoadTiming = this.previousPageInfo;
        } else {
            pageLoadTiming = this.pageInfo;
        }
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_hook_native_finished_;common_params:" + buildCommonParams(pageLoadTiming));
        LuckyCatEventReporter.reportPageHookNativeFinished(buildCommonParams(pageLoadTiming));
    }

    public final void onWebViewCreateStart() {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_create_start_;common_params:" + buildCommonParams(this.pageInfo));
        // The assignment inside the call stores the creation start time on the record, and also
        // passes it as the event timestamp, with both offsets as zero.
        LuckyCatEventReporter.reportWebViewCreateStart(this.pageInfo.webViewCreateStartTimestamp = System.currentTimeMillis(), 0L, 0L, buildCommonParams(this.pageInfo));
    }

    /**
     * Stores the WebView and whether it came from pre-creation, then reports the creation time
     * measured from onWebViewCreateStart. That time is sent twice: as the create-time report and
     * as both offsets of the create-end report.
     */
    public final void onWebViewCreated(final WebView webView, final boolean currentPrecreate) {
        final long currentTimeMillis = System.currentTimeMillis();
        this.webView = webView;
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_create_start_end_;common_params:" + buildCommonParams(this.pageInfo));
        this.pageInfo.currentPrecreate = currentPrecreate;
        this.pageInfo.webViewCreateEndTimestamp = currentTimeMillis;
        this.reportWebViewCreateTime(webView, currentTimeMillis - this.pageInfo.webViewCreateStartTimestamp);
        LuckyCatEventReporter.reportWebViewCreateEnd(currentTimeMillis, currentTimeMillis - this.pageInfo.webViewCreateStartTimestamp, currentTimeMillis - this.pageInfo.webViewCreateStartTimestamp, buildCommonParams(this.pageInfo));
        // Cleared for every instance, so records initialised after this point report
        // is_first_create as 0.
        PageHook.firstCreate = false;
    }

    private void reportWebViewCreateTime(final WebView webView, final long createDuration) {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_create_time_;common_params:" + buildCommonParams(this.pageInfo));
        LuckyCatEventReporter.reportWebViewCreateTime(webView, createDuration, buildCommonParams(this.pageInfo));
    }

    public final void onReceivedError(final WebView webView, final WebResourceError webResourceError) {
        int errorCode = -1;
        String description = "empty";
        // WebResourceError getters need API 23 or later. Below that, or with a null error, -1 and
        // the text empty are reported.
        if (webResourceError != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            errorCode = webResourceError.getErrorCode();
            description = webResourceError.getDescription().toString();
        }
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_on_received_error;error_code: " + errorCode + ";error_msg:" + description + ";common_params:" + buildCommonParams(this.pageInfo));
        LuckyCatEventReporter.reportWebViewReceivedError(webView, errorCode, description, buildCommonParams(this.pageInfo));
    }

    public final void onHttpError(final WebView webView, final WebResourceResponse webResourceResponse) {
        int statusCode = -1;
        // getStatusCode needs API 21 or later. Below that, or with a null response, the status is
        // reported as -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && webResourceResponse != null) {
            statusCode = webResourceResponse.getStatusCode();
        }
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_on_http_error_;error_code:" + statusCode + ";common_params:" + buildCommonParams(this.pageInfo));
        LuckyCatEventReporter.reportWebViewHttpError(webView, statusCode, buildCommonParams(this.pageInfo));
    }

    public final void onReceivedLowError(final WebView webView, final int errorCode, final String description) {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_on_received_low_error_;error_code:" + errorCode + "; error_msg:" + description + ";common_params:" + buildCommonParams(this.pageInfo));
        LuckyCatEventReporter.reportWebViewReceivedLowError(webView, errorCode, description, buildCommonParams(this.pageInfo));
    }

    public final void onSslError(final WebView webView, final SslError sslError) {
        int primaryError = -1;
        // A null SslError is reported as -1 rather than skipped.
        if (sslError != null) {
            primaryError = sslError.getPrimaryError();
        }
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_on_ssl_error_;error_code:" + primaryError + ";common_params:" + buildCommonParams(this.pageInfo));
        LuckyCatEventReporter.reportWebViewSslError(webView, primaryError, buildCommonParams(this.pageInfo));
    }

    /**
     * Static and stateless: logs exact multiples of 10 from 0 to 90 with the value, and any
     * progress of 100 or above without it. Values such as 15 log nothing; 40 matches one array
     * entry and logs once.
     */
    public static void onProgressChanged(final int progress) {
        final int[] updateOnProgressChangedProgress = { 0, 10, 20, 30, 40, 50, 60, 70, 80, 90 };
        for (int length = updateOnProgressChangedProgress.length, i = 0; i < length; ++i) {
            if (updateOnProgressChangedProgress[i] == progress) {
                Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_on_progress_changed_;progress:" + progress);
            }
        }
        if (progress >= 100) {
            Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_on_progress_changed");
        }
    }

    /**
     * Private and only logs; no event is sent for going back.
     */
    private void onGoBack() {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_go_back_;common_params:" + buildCommonParams(this.pageInfo));
    }

    private void onReload() {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_reload_;common_params:" + buildCommonParams(this.pageInfo));
    }

    private void onDestroy() {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_destory_;common_params:" + buildCommonParams(this.pageInfo));
    }

    private void onAttachWindow() {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_attach_window_;common_params:" + buildCommonParams(this.pageInfo));
    }

    /**
     * Calls toString on the argument, so a null error throws NullPointerException.
     */
    private void onFetchError(final LuckyCatFetchError luckyCatFetchError) {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_fetch_error_;error:" + luckyCatFetchError.toString() + ";common_params:" + buildCommonParams(this.pageInfo));
    }

    /**
     * Records when the loading indicator appeared. onLoadingDismiss measures its on-screen time
     * from this timestamp.
     */
    public final void onLoadingShow() {
        this.pageInfo.loadingShowTimestamp = System.currentTimeMillis();
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_loading_show;common_params:" + buildCommonParams(this.pageInfo));
        LuckyCatEventReporter.reportPageLoadingShow(buildCommonParams(this.pageInfo));
    }

    /**
     * The dismiss event is always sent with the computed duration. The separate duration report is
     * sent only when a positive show timestamp was recorded, as onLoadingShow does.
     */
    public final void onLoadingDismiss(final String reason) {
        final long duration = System.currentTimeMillis() - this.pageInfo.loadingShowTimestamp;
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_loading_dismiss;dimiss_reason:" + reason + ";duration:" + duration + ";common_params:" + buildCommonParams(this.pageInfo));
        LuckyCatEventReporter.reportPageLoadingDismiss(duration, reason, buildCommonParams(this.pageInfo));
        if (this.pageInfo.loadingShowTimestamp > 0L) {
            this.reportLoadingDuration(duration, reason);
        }
    }

    private void reportLoadingDuration(final long duration, final String reason) {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_loading_duration_;dimiss_reason:" + reason + ";duration:" + duration + ";common_params:" + buildCommonParams(this.pageInfo));
        LuckyCatEventReporter.reportPageLoadingDuration(duration, reason, buildCommonParams(this.pageInfo));
    }

    /**
     * The sent event carries only the key and result pair, with no common parameters merged in.
     */
    private void onInsertWindow(final String key, final String result) {
        Logger.info("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_insert_window_;key:" + key + ";result:" + result + ";common_params:" + buildCommonParams(this.pageInfo));
        buildCommonParams(this.pageInfo);
        final JSONObject params = new JSONObject();
        try {
            params.put("key", key).put("result", result);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        LuckyCatEventReporter.sendEvent("ug_sdk_luckycat_page_insert_window", params);
    }

    public final void onPageEvent(final WebView webView, final String resourceFrom, final String resourceUrl, final String pageUrl) {
        LuckyCatEventReporter.reportPageGetResource(resourceFrom, resourceUrl, pageUrl, buildCommonParams(this.pageInfo));
    }

    /**
     * Records template readiness once per record and measures it from startLoadUrlTimestamp.
     * Example: URL start 500, template at 800 gives loadTemplateDuration 300. A repeat call
     * returns early and only flags timingError.
     */
    public final void onLoadTemplateSuccess() {
        if (this.pageInfo != null) {
            final PageLoadTiming timing = this.pageInfo;
            Logger.debug("PageInfo", "onLoadResourceSuccess");
            if (timing.loadTemplateSuccessTimestamp != -1L) {
                Logger.debug("PageInfo", "mLoadTemplateSuccessTimestamp != -1");
                timing.timingError = true;
                return;
            }
            timing.loadTemplateSuccessTimestamp = System.currentTimeMillis();
            if (timing.startLoadUrlTimestamp == -1L) {
                Logger.debug("PageInfo", "mStartLoadUrlTimestamp == -1");
                timing.timingError = true;
                return;
            }
            timing.loadTemplateDuration = timing.loadTemplateSuccessTimestamp - timing.startLoadUrlTimestamp;
        }
    }

    /**
     * Records resource readiness once per record. Its durations are measured from URL start and
     * from template success; each missing prerequisite stops the method early with timingError
     * set. Example: URL start 500, template 800, resource 1100 gives loadResourceDuration 600 and
     * templateToResourceDuration 300.
     */
    public final void onLoadResourceSuccess() {
        if (this.pageInfo != null) {
            final PageLoadTiming timing = this.pageInfo;
            Logger.debug("PageInfo", "onLoadResourceSuccess");
            if (timing.loadResourceSuccessTimestamp != -1L) {
                Logger.debug("PageInfo", "mLoadResourceSuccessTimestamp != -1");
                timing.timingError = true;
                return;
            }
            timing.loadResourceSuccessTimestamp = System.currentTimeMillis();
            if (timing.startLoadUrlTimestamp == -1L) {
                Logger.debug("PageInfo", "mStartLoadUrlTimestamp == -1");
                timing.timingError = true;
                return;
            }
            timing.loadResourceDuration = timing.loadResourceSuccessTimestamp - timing.startLoadUrlTimestamp;
            if (timing.loadTemplateSuccessTimestamp == -1L) {
                Logger.debug("PageInfo", "mLoadTemplateSuccessTimestamp == -1");
                timing.timingError = true;
                return;
            }
            timing.templateToResourceDuration = timing.loadResourceSuccessTimestamp - timing.loadTemplateSuccessTimestamp;
        }
    }

    /**
     * Sets the html_cache flag in every later common-params map for this record. Nothing here
     * clears it again.
     */
    public final void markHtmlCache() {
        if (this.pageInfo != null) {
            this.pageInfo.htmlCache = true;
        }
    }

    public final JSONObject getCommonParams() {
        return buildCommonParams(this.pageInfo);
    }

    /**
     * Flattens a record into the map shared by most events. A null record yields an empty map; any
     * other record yields a new map on each call.
     */
    public static JSONObject buildCommonParams(final PageLoadTiming pageLoadTiming) {
        if (pageLoadTiming == null) {
            return new JSONObject();
        }
        final JSONObject params = new JSONObject();
        String containerType = "unknow";
        // Load modes other than H5 and PRE_RENDER are reported with the literal container_type
        // unknow.
        if (pageLoadTiming.loadMode == LoadMode.H5) {
            containerType = "h5";
        }
        else if (pageLoadTiming.loadMode == LoadMode.PRE_RENDER) {
            containerType = "pre_render";
        }
        try {
            params.put("container_type", containerType);
            params.put("container_status", "normal");
            params.put("page_visible", pageLoadTiming.pageVisible ? 1 : 0);
            params.put("page_out", pageLoadTiming.pageOut ? 1 : 0);
            params.put("page_load_type", pageLoadTiming.pageLoadType);
            if (pageLoadTiming.loadReason != null) {
                params.put("reason", pageLoadTiming.loadReason.reason);
            }
            // Host and path are added only for URLs that SchemaValidator accepts as http. A
            // MalformedURLException from the URL constructor is caught below.
            if (SchemaValidator.isHttpUrl(pageLoadTiming.url)) {
                final URL url = new URL(pageLoadTiming.url);
                params.put("host", url.getHost());
                params.put("path", url.getPath());
            }
            params.put("loading_status", pageLoadTiming.loading ? 1 : 0);
            params.put("is_first_create", pageLoadTiming.firstCreate ? 1 : 0);
            params.put("is_precreate", WebViewPool.INSTANCE.isEnabled() ? 1 : 0);
            params.put("is_current_precreate", pageLoadTiming.currentPrecreate ? 1 : 0);
            params.put("is_ttwebview_enable", LuckyCatConfigManager.getInstance().isTTWebview() ? 1 : 0);
            params.put("is_tab", pageLoadTiming.tab ? 1 : 0);
            params.put("webview_start_timestamp", pageLoadTiming.webViewCreateStartTimestamp);
            params.put("webview_load_timestamp", pageLoadTiming.loadUrlTimestamp);
            params.put("html_cache", pageLoadTiming.htmlCache ? 1 : 0);
            params.put("url", pageLoadTiming.url);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        catch (Throwable t) {}
        return params;
    }

    /**
     * Sends a page_visible event only after onWebViewCreated has stored a WebView and only for a
     * non-empty url. Without both, nothing is sent or logged.
     */
    public final void reportVisible(final String url, final int checkType, final int visibilityStatus) {
        if (this.webView != null && !TextUtils.isEmpty(url)) {
            final Uri uri = Uri.parse(url);
            final String path = uri.getPath();
            final String host = uri.getHost();
            final JSONObject commonParams = buildCommonParams(this.pageInfo);
            JSONObject params = null;
            try {
                params = new JSONObject();
                params.put("url", url);
                params.put("path", path);
                params.put("host", host);
                params.put("check_type", checkType);
                params.put("visiblity_status", visibilityStatus);
                if (commonParams != null) {
                    // Common keys are merged after the explicit ones, and put replaces existing
                    // keys. So url, and host and path for http URLs, end up taken from the record
                    // rather than from the argument.
                    final Iterator<String> keys = commonParams.keys();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        params.put(key, commonParams.get(key));
                    }
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            // If a JSONException interrupts the build, the partly filled map is still sent.
            LuckyCatEventReporter.sendEvent("ug_sdk_luckycat_page_visible", params);
            Log.i("visible_log", "ug_sdk_luckycat_page_visible " + visibilityStatus);
        }
    }

    /**
     * Same gating and merge order as reportVisible, but it reports a transition between two
     * visibility values under its own event name.
     */
    public final void reportVisibilityChange(final String url, final int visibilityFrom, final int visibilityTo) {
        if (this.webView != null && !TextUtils.isEmpty(url)) {
            final Uri uri = Uri.parse(url);
            final String path = uri.getPath();
            final String host = uri.getHost();
            final JSONObject commonParams = buildCommonParams(this.pageInfo);
            JSONObject params = null;
            try {
                params = new JSONObject();
                params.put("url", url);
                params.put("path", path);
                params.put("host", host);
                params.put("visibility_from", visibilityFrom);
                params.put("visibility_to", visibilityTo);
                if (commonParams != null) {
                    final Iterator<String> keys = commonParams.keys();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        params.put(key, commonParams.get(key));
                    }
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            LuckyCatEventReporter.sendEvent("page_visibility_change", params);
            Log.i("visible_log", "page_visibility_change" + visibilityFrom + " " + visibilityTo);
        }
    }
}
