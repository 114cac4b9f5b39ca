/*
 * Routes a game WebView's page loads and resource requests through local caches and turns WebView
 * callbacks into page-hook reports and host notifications. A caller starts a page with loadPage,
 * which adds the _csr query parameter, remembers the result in currentUrl and hands it to
 * WebViewLoader. Each resource request tries HtmlManager's local HTML, then GeckoResourceLoader,
 * and otherwise falls back to the network; the hit source goes to the PageHook together with
 * currentUrl. Page start, finish and error callbacks log and report through LuckyCatEventReporter
 * using the hook's page timing, while the deprecated error callback and HTTP errors on the loaded
 * page's path ask the IViewListener to show an error view.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * WebView client that serves pages from the local HTML cache or Gecko resources
 * and reports page hook events.
 */
public final class LuckyCatWebViewClient extends WebViewClient {
    private static final String TAG = "LuckyCatWebViewClient";

    private static final String STATUS_UNDEFINED = "undefined";
    private static final String STATUS_FAIL = "fail";
    private static final String STATUS_SUCCESS = "success";
    private Context context;

    /**
     * Starts as a non-null hook so the reporting callbacks work before setHook is called; the
     * callbacks that report test it for null, since setHook accepts null.
     */
    protected PageHook hook = new PageHook();

    /**
     * Bound to the main looper so listener callbacks raised from resource interception, which
     * WebView runs off the UI thread, are delivered on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Host callbacks for page start, finish, HTML-cache hits and error views; it may be null, and
     * every use here checks it first.
     */
    private IViewListener listener;

    /**
     * Url last loaded through {@link #loadPage}, with the csr parameter applied.
     */
    private String currentUrl;

    public LuckyCatWebViewClient(Context context, IViewListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the hook used by all later callbacks; passing null turns off the reporting in the
     * page and error callbacks.
     */
    public final void setHook(PageHook hook) {
        this.hook = hook;
    }

    /**
     * The rewritten url is stored before loading so that handleHttpError and the hook's page
     * events compare against exactly what WebView was asked to load.
     */
    public final void loadPage(WebView webView, String url, Map<String, String> headers) {
        currentUrl = appendCsrParam(url);
        WebViewLoader.loadUrl(webView, currentUrl, headers);
    }

    /**
     * Puts "_csr=1" in front of the query unless the url already carries a non-empty bd_did.
     */
    private static String appendCsrParam(String url) {
        Uri uri = Uri.parse(url);
        String deviceId = uri.getQueryParameter("bd_did");
        if (deviceId != null && !deviceId.isEmpty()) {
            return url;
        }
        // Query values are copied into a HashMap, so a repeated name keeps only its first value
        // and the original parameter order is not kept.
        Map<String, String> params = new HashMap<>();
        for (String name : (Set<String>) uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        Uri.Builder builder = new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).path(uri.getPath())
                .fragment(uri.getFragment());
        // Appended before the copied parameters so that _csr is the first entry of the new query.
        builder.appendQueryParameter("_csr", "1");
        for (String name : params.keySet()) {
            builder.appendQueryParameter(name, params.get(name));
        }
        return builder.build().toString();
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Each callback logs whether it ran on the main looper, which helps when tracing callbacks
        // that may arrive on another thread.
        Logger.d(TAG, "onPageStarted url : " + url + "  is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));
        if (null != hook) {
            // The started event always carries pageInfo, unlike onPageFinished.
            Logger.i("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_hook_native_started_;common_params:"
                    + PageHook.buildCommonParams(hook.pageInfo));
            LuckyCatEventReporter.reportPageHookNativeStarted(PageHook.buildCommonParams(hook.pageInfo));
        }

        if (null != listener) {
            listener.onWebViewPageStarted(webView, url);
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        Logger.d(TAG, "onPageFinished url : " + url + "  is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));

        if (null != hook) {
            // Chosen between the hook's two timing records; the existing comment below explains
            // which one wins.
            PageLoadTiming pageInfo;
            // A still-loading previousPageInfo takes precedence, so the finished event describes the most
            // recent page rather than the main one.
            if (hook.previousPageInfo.loading) {
                pageInfo = hook.previousPageInfo;
            } else {
                pageInfo = hook.pageInfo;
            }
            Logger.i("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_hook_native_finished_;common_params:"
                    + PageHook.buildCommonParams(pageInfo));
            LuckyCatEventReporter.reportPageHookNativeFinished(PageHook.buildCommonParams(pageInfo));
        }
        if (null != listener) {
            listener.onWebViewPageFinished(webView, url);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Logger.d(TAG, "shouldOverrideUrlLoading url : " + request.getUrl() + "  is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));
        // No override decision is made here; the log is the only addition and WebView keeps its
        // default navigation behaviour.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.d(TAG, "shouldOverrideUrlLoading url : " + url + "  is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Notify the host application that an error occurred while loading a
     * resource.
     *
     * @param view    The WebView that is initiating the callback.
     * @param request The originating request.
     * @param error   Information about the error occurred.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Logger.d(TAG, "onReceivedError url : " + request.getUrl() + "  error: " + error.getErrorCode()
                + " desc:" + error.getDescription() + "   is main thread : "
                + (Looper.getMainLooper() == Looper.myLooper()));

        if (null != hook) {
            // Defaults of -1 and "empty" are reported when error is null.
            int errorCode = -1;
            String errorMsg = "empty";
            if (error != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorCode = error.getErrorCode();
                errorMsg = error.getDescription().toString();
            }
            Logger.i("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_on_received_error;error_code: " + errorCode
                    + ";error_msg:" + errorMsg + ";common_params:" + PageHook.buildCommonParams(hook.pageInfo));
            // Unlike the deprecated variant below, this callback reports but does not ask the
            // listener for an error view, so a failing subresource does not replace the page.
            LuckyCatEventReporter.reportWebViewReceivedError(view, errorCode, errorMsg, PageHook.buildCommonParams(hook.pageInfo));
        }
        super.onReceivedError(view, request, error);
    }

    /**
     * Report an error to the host application. These errors are unrecoverable.
     *
     * @param view        The WebView that is initiating the callback.
     * @param errorCode   The error code corresponding to an ERROR_* value.
     * @param description A string describing the error.
     * @param failingUrl  The url that failed to load.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
                                      String failingUrl) {

        // This older callback only reports failures of the main page, so it both reports and asks
        // the listener to show an error view with the WebView error code.
        Logger.d(TAG, "onReceivedError url : " + failingUrl + "  error: " + errorCode
                + " desc:" + description + "   is main thread : "
                + (Looper.getMainLooper() == Looper.myLooper()));

        if (null != hook) {
            Logger.i("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_on_received_low_error_;error_code:" + errorCode
                    + "; error_msg:" + description + ";common_params:" + PageHook.buildCommonParams(hook.pageInfo));
            LuckyCatEventReporter.reportWebViewReceivedLowError(view, errorCode, description, PageHook.buildCommonParams(hook.pageInfo));
        }
        if (null != listener) {
            listener.showErrorView(view, errorCode);
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.d(TAG, "onReceivedSslError url : " + error.getUrl() + "  error: " + error.toString() + "   is main thread : "
                + (Looper.getMainLooper() == Looper.myLooper()));

        if (null != hook) {
            int errorCode = -1;
            if (error != null) {
                errorCode = error.getPrimaryError();
            }
            Logger.i("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_on_ssl_error_;error_code:" + errorCode
                    + ";common_params:" + PageHook.buildCommonParams(hook.pageInfo));
            LuckyCatEventReporter.reportWebViewSslError(view, errorCode, PageHook.buildCommonParams(hook.pageInfo));
        }
        // The page with the certificate error is not loaded.
        handler.cancel();
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request,
                                          WebResourceResponse errorResponse) {
        Logger.d(TAG, "onReceivedHttpError url : " + request.getUrl() + "  error: " + errorResponse.getStatusCode()
                + "   is main thread : " + (Looper.getMainLooper() == Looper.myLooper()));
        // The base class is notified first, then the status code is reported, and only then is the
        // error view decided.
        super.onReceivedHttpError(view, request, errorResponse);

        if (null != hook) {
            int statusCode = -1;
            // The status code is reported as -1 when errorResponse is null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && errorResponse != null) {
                statusCode = errorResponse.getStatusCode();
            }
            Logger.i("UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_webview_on_http_error_;error_code:" + statusCode
                    + ";common_params:" + PageHook.buildCommonParams(hook.pageInfo));
            LuckyCatEventReporter.reportWebViewHttpError(view, statusCode, PageHook.buildCommonParams(hook.pageInfo));
        }

        handleHttpError(view, request, errorResponse);
    }


    /**
     * Shows the error view only when the failing request's path equals the path of currentUrl, so
     * a 404 for "/game/index.html?v=2" while "/game/index.html?_csr=1" is loaded shows it, but a
     * failing "/game/app.js" does not. Query and host are ignored in the comparison. Any
     * exception, for instance from parsing a null currentUrl before loadPage has run, is logged
     * rather than thrown.
     */
    private void handleHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        try {
            if (request == null) {
                return;
            }
            if (errorResponse == null) {
                return;
            }
            Uri requestUrl = request.getUrl();
            if (requestUrl == null) {
                return;
            }
            Uri currentUri = Uri.parse(currentUrl);
            if (currentUri == null) {
                return;
            }
            String requestPath = requestUrl.getPath();
            String currentPath = currentUri.getPath();
            // An empty request path returns early, so a request without a path never matches the
            // page and never shows the error view.
            if (TextUtils.isEmpty(requestPath)) {
                return;
            }
            if (requestPath.equals(currentPath)) {
                int errorCode = errorResponse.getStatusCode();
                if (listener != null) {
                    listener.showErrorView(view, errorCode);
                }
            }
        } catch (Throwable t) {
            Logger.e(TAG, t.getMessage(), t);
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The base result is returned unchanged, so loss of the renderer process is left to
        // WebView's default handling.
        return super.onRenderProcessGone(view, detail);
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Nullable
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The request url is flattened to a string because HtmlManager, GeckoResourceLoader and
        // the hook all take string urls.
        String resource = request.getUrl().toString();
        Logger.d(TAG, "resource = " + resource);

        // Holds pre-loaded pages back for ten seconds when the prerender_delay setting is on
        if (LuckyCatConfigManager.getInstance().debug && UrlUtils.isPrerenderUrl(resource)
                && LuckyCatConfigManager.getInstance().getDebugSettings() != null
                && LuckyCatConfigManager.getInstance().getDebugSettings().get("prerender_delay") != null
                && (Boolean) LuckyCatConfigManager.getInstance().getDebugSettings().get("prerender_delay")
                && hook.pageInfo.loadMode == LoadMode.PRE_RENDER) {
            try {
                // The sleep blocks the thread that asked for this resource, so the resource and
                // the page waiting on it are held back.
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        WebResourceResponse fileResourceResponse = null;
        String from;
        // The local HTML cache is tried first; Gecko is only consulted when it misses.
        fileResourceResponse = HtmlManager.INSTANCE.interceptRequest(resource);
        if (null != fileResourceResponse) {
            Logger.d(TAG, "hit local" + resource);
            // Marks the hook's page as served from the HTML cache before the page event below is
            // recorded.
            hook.markHtmlCache();

            // The listener callback is posted to the main-thread handler instead of being called
            // here, because this method runs on WebView's resource thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onWebviewHtmlFinished(view);
                    }
                }
            });
        } else {
            fileResourceResponse = GeckoResourceLoader.getInstance().loadResource(view, resource);
        }

        // Any non-null response, local HTML included, is tagged "gecko" here; only a miss in both
        // caches is tagged "cdn".
        if (null != fileResourceResponse) {
            Logger.d(TAG, "hit gecko " + resource);
            from = "gecko";
        } else {
            Logger.d(TAG, "not hit gecko " + resource);
            from = "cdn";
            // Neither cache had the resource, so this defers to the base class's answer for the URL
            // (not this class's, which would look it up and report it again), which lets the
            // WebView fetch it over the network.
            fileResourceResponse = super.shouldInterceptRequest(view, resource);
        }

        if (null != hook) {
            // Every request is passed to the hook along with the page url from loadPage, letting
            // the hook relate the resource to the page that was loaded.
            hook.onPageEvent(view, from, resource, currentUrl);
        }
        return fileResourceResponse;
    }

    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        String resource = url;

        // Holds pre-loaded pages back for ten seconds when the prerender_delay setting is on
        if (LuckyCatConfigManager.getInstance().debug && UrlUtils.isPrerenderUrl(url)
                && LuckyCatConfigManager.getInstance().getDebugSettings() != null
                && LuckyCatConfigManager.getInstance().getDebugSettings().get("prerender_delay") != null
                && (Boolean) LuckyCatConfigManager.getInstance().getDebugSettings().get("prerender_delay")
                && hook.pageInfo.loadMode == LoadMode.PRE_RENDER) {
            try {
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        WebResourceResponse fileResourceResponse = null;
        String from;

        fileResourceResponse = HtmlManager.INSTANCE.interceptRequest(url);

        if (null != fileResourceResponse) {
            Logger.d(TAG, "hit local html " + url);
            hook.markHtmlCache();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onWebviewHtmlFinished(view);
                    }
                }
            });
        } else {
            fileResourceResponse = GeckoResourceLoader.getInstance().loadResource(view, url);
        }

        if (null != fileResourceResponse) {
            Logger.d(TAG, "hit gecko " + url);
            from = "gecko";
        } else {
            Logger.d(TAG, "not hit gecko " + url);
            from = "cdn";
            // As in the request-based version, the base class answer lets WebView fetch the url
            // itself.
            fileResourceResponse = super.shouldInterceptRequest(view, url);
        }

        if (null != hook) {
            // resource and url hold the same string here; resource keeps the call in the same
            // shape as the request-based version.
            hook.onPageEvent(view, from, resource, currentUrl);
        }

        return fileResourceResponse;
    }

    @Override
    public final void onPageCommitVisible(WebView view, String url) {
        // The overrides from here down pass each call straight to WebViewClient, so their
        // behaviour is the platform default.
        super.onPageCommitVisible(view, url);
    }

    @Override
    public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public final void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // The base class handles the client certificate request with its default behaviour; no
        // certificate is supplied here.
        super.onReceivedClientCertRequest(view, request);
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                                String host, String realm) {
        // HTTP authentication is left to the base class, which supplies no credentials.
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Returning the base result lets WebView process the key event itself.
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
    }

    @Override
    public final void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public final void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public final void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        // Safe Browsing hits receive the base class's default response; this class adds no
        // reporting for them.
        super.onSafeBrowsingHit(view, request, threatType, callback);
    }

}
