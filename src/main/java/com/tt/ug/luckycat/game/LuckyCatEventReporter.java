/*
 * Builds analytics payloads for webview creation and loading, page load and error states, loading
 * indicators, big red packets, dialogs, invite codes, ads and page visibility, and passes each to
 * sendEvent. sendEvent forwards the key and JSONObject to LuckyCatConfigManager.sendAppLogEvent
 * and then logs it in debug mode. Most page methods copy the caller's data by serializing and
 * reparsing it before adding their own fields, so the caller's object stays unchanged. A
 * JSONException is printed and the event is still sent, possibly with a null or partly filled
 * object. Flags come from LuckyCatConfigManager (login state, webview kind, secondary-event
 * switch) and from WebViewPool (pre-creation).
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class LuckyCatEventReporter {

    public static final String BANNER_TYPE = "banner";
    public static final String SCREEN_TYPE = "screen";

    /**
     * The fixed keys are written first and then every key of data is copied over them, so data can
     * override duration, total_duration or timestamp. A null data sends only the fixed keys.
     */
    public static void reportWebViewCreateStart(
        long startTimestamp,
        long duration,
        long totalDuration,
        JSONObject data
    ) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("duration", 0L);
            params.put("total_duration", 0L);
            params.put("timestamp", startTimestamp);

            if (data != null) {
                final Iterator<String> it = data.keys();
                while (it.hasNext()) {
                    final String key = it.next();
                    // data.get returns the stored value itself, so nested objects and arrays are
                    // shared with data rather than copied.
                    params.put(key, data.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_webview_create_start", params);
    }

    /**
     * Uses the same merge order as reportWebViewCreateStart: the caller's duration, total_duration
     * and timestamp go in first, and same-named keys in data replace them.
     */
    public static void reportWebViewCreateEnd(
        long createTimestamp,
        long duration,
        long totalDuration,
        JSONObject data
    ) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("duration", duration);
            params.put("total_duration", totalDuration);
            params.put("timestamp", createTimestamp);

            if (data != null) {
                final Iterator<String> it = data.keys();
                while (it.hasNext()) {
                    final String key = it.next();
                    params.put(key, data.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_webview_create_end", params);
    }

    /**
     * Builds the same payload shape as reportWebViewCreateEnd and differs only in its event key.
     */
    public static void reportWebViewLoadStart(
        long startTimestamp,
        long duration,
        long totalDuration,
        JSONObject data
    ) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("duration", duration);
            params.put("total_duration", totalDuration);
            params.put("timestamp", startTimestamp);

            if (data != null) {
                final Iterator<String> it = data.keys();
                while (it.hasNext()) {
                    final String key = it.next();
                    params.put(key, data.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_webview_load_start", params);
    }

    /**
     * data must be non-null, because data.toString() on null throws a NullPointerException that
     * the JSONException handler does not catch. The reparse gives a separate object, so the added
     * duration and flags never reach the caller's data. If parsing fails, params stays null and
     * sendEvent still runs with null.
     */
    public static void reportWebViewCreateTime(WebView webView, long duration, JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
            params.put("duration", duration);
            // Flags are sent as the numbers 1 and 0 rather than as booleans, like the other flag
            // fields in this class.
            params.put("is_ttwebview",
                LuckyCatConfigManager.getInstance().isTTWebview() ? 1 : 0);
            params.put("is_precreate",
                WebViewPool.INSTANCE.isPreCreated(webView) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_webview_create_time", params);
    }

    /**
     * Sends an unchanged copy of data, with the same non-null precondition as
     * reportWebViewCreateTime.
     */
    public static void reportPageLoadStart(JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_load_start", params);
    }

    /**
     * is_succ is the string "succ" or "fail", not a boolean. error_code and duration are added
     * even on success, so a caller that passes 0 on success sends error_code 0.
     */
    public static void reportPageLoadEnd(
        boolean isSucceed, int errCode, long duration, JSONObject data
    ) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
            params.put("is_succ", isSucceed ? "succ" : "fail");
            params.put("error_code", errCode);
            params.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_load_end", params);
    }

    /**
     * The five phase durations are added only when hookParams is non-null and isSucceed is true.
     * page_load_duration and is_occur_error need only a non-null hookParams. With a null
     * hookParams the event carries just is_succ, error_code, duration and the keys from data.
     */
    public static void reportPageLoadDuration(
        boolean isSucceed, int errCode, long duration,
        final JSONObject data, final PageLoadTiming hookParams
    ) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
            params.put("is_succ", isSucceed ? "succ" : "fail");
            params.put("error_code", errCode);
            params.put("duration", duration);
            if (hookParams != null) {
                if (isSucceed) {
                    // The event keys do not follow the field names: client_load_url_duration takes
                    // templateToResourceDuration and fe_load_url_duration takes
                    // resourceToLoadEndDuration. Keep this mapping when renaming either side.
                    params.put("client_load_url_duration", hookParams.templateToResourceDuration);
                    params.put("fe_load_url_duration", hookParams.resourceToLoadEndDuration);
                    params.put("load_template_duration", hookParams.loadTemplateDuration);
                    params.put("load_resource_duration", hookParams.loadResourceDuration);
                    params.put("pre_load_url_duration", hookParams.startLoadUrlDuration);
                }
                params.put("page_load_duration", hookParams.pageLoadDuration);
                params.put("is_occur_error", hookParams.timingError);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_load_duration", params);
    }

    public static void reportPageLoadUrl(JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_load_url", params);
    }

    public static void reportPageLoadErrorStart(JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_load_error_start", params);
    }

    /**
     * error_code replaces any error_code already present in data. The click variant below builds
     * the same payload under its own key.
     */
    public static void reportPageErrorShow(int errCode, JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
            params.put("error_code", errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_error_page_show", params);
    }

    public static void reportPageErrorClick(int errCode, JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
            params.put("error_code", errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_error_page_click", params);
    }

    /**
     * The message is stored under the key type.
     */
    private static void reportInitError(String errorMsg) {
        final JSONObject params = new JSONObject();
        try {
            params.put("type", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_init_error_call_event", params);
    }

    /**
     * Success and failure share the event key ug_sdk_luckycat_big_red_packet_request and are told
     * apart by the is_succ string. is_login is read from LuckyCatConfigManager at send time.
     */
    private static void reportBigRedPacketRequest(boolean isShow, String from) {
        final JSONObject params = new JSONObject();
        try {
            params.put("is_login", LuckyCatConfigManager.getInstance().isLoggedIn() ? 1 : 0);
            params.put("is_succ", "succ");
            params.put("is_show", isShow ? 1 : 0);
            params.put("from", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_big_red_packet_request", params);
    }

    /**
     * The failure variant adds error_code and error_msg in place of is_show.
     */
    private static void reportBigRedPacketRequestFail(int errCode, String errMsg, String from) {
        final JSONObject params = new JSONObject();
        try {
            params.put("is_login", LuckyCatConfigManager.getInstance().isLoggedIn() ? 1 : 0);
            params.put("is_succ", "fail");
            params.put("error_code", errCode);
            params.put("error_msg", errMsg);
            params.put("from", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_big_red_packet_request", params);
    }

    public static void reportPageShowSuccess(long duration, JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
            params.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_show_success", params);
    }

    /**
     * had_show is 1 when isVisible is true and 0 otherwise.
     */
    private static void reportHostShowBigRedPacket(boolean isVisible) {
        final JSONObject params = new JSONObject();
        try {
            params.put("had_show", isVisible ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_host_show_big_red_packet", params);
    }

    /**
     * from is written under two keys, from and red_packet_position, so both keys always hold the
     * same value.
     */
    private static void reportBigRedPacketShowError(String from, String error) {
        final JSONObject params = new JSONObject();
        try {
            params.put("from", from);
            params.put("error", error);
            params.put("red_packet_position", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_big_red_packet_show_error", params);
    }

    /**
     * The prefixed event is always sent. When isBigRedPacketEventEnabled is true, a second event
     * is sent under an unprefixed key with the same params object, so both events carry identical
     * fields.
     */
    private static void reportBigRedPacketShow(String from) {
        final JSONObject params = new JSONObject();
        try {
            params.put("from", from);
            params.put("red_packet_position", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_big_red_packet_show", params);
        if (LuckyCatConfigManager.getInstance().isBigRedPacketEventEnabled()) {
            sendEvent("big_red_packet_show", params);
        }
    }

    /**
     * Follows the same two-event pattern as reportBigRedPacketShow, with close_big_packet as the
     * conditional second key.
     */
    private static void reportBigRedPacketClose(String from) {
        final JSONObject params = new JSONObject();
        try {
            params.put("from", from);
            params.put("red_packet_position", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_big_red_packet_close", params);
        if (LuckyCatConfigManager.getInstance().isBigRedPacketEventEnabled()) {
            sendEvent("close_big_packet", params);
        }
    }

    /**
     * Follows the same two-event pattern, with big_red_packet_click as the conditional second key.
     */
    private static void reportBigRedPacketClick(String from) {
        final JSONObject params = new JSONObject();
        try {
            params.put("from", from);
            params.put("red_packet_position", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_big_red_packet_click", params);
        if (LuckyCatConfigManager.getInstance().isBigRedPacketEventEnabled()) {
            sendEvent("big_red_packet_click", params);
        }
    }

    /**
     * The dialog name goes under key. The show, close and click methods differ only in their event
     * name.
     */
    public static void reportOtherDialogShow(String dialogName) {
        final JSONObject params = new JSONObject();
        try {
            params.put("key", dialogName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_other_dialog_show", params);
    }

    public static void reportOtherDialogClose(String dialogName) {
        final JSONObject params = new JSONObject();
        try {
            params.put("key", dialogName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_other_dialog_close", params);
    }

    public static void reportOtherDialogClick(String dialogName) {
        final JSONObject params = new JSONObject();
        try {
            params.put("key", dialogName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_other_dialog_click", params);
    }

    /**
     * Sends the same params under two keys, unprefixed first and then prefixed. Unlike the big red
     * packet events, no config flag is checked.
     */
    public static void reportRecognizeInviteCode() {
        final JSONObject params = new JSONObject();
        try {
            params.put("recognize_type", "cutting");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("recognize_invite_code", params);
        sendEvent("ug_sdk_luckycat_recognize_invite_code", params);
    }

    /**
     * is_succ holds "succ" or the error code as text. For example, isSucceed false with errCode
     * 1003 gives is_succ "1003", and errCode is ignored when isSucceed is true.
     */
    public static void reportInviteCodeSubmit(boolean isSucceed, int errCode) {
        final JSONObject params = new JSONObject();
        try {
            params.put("recognize_type", "cutting");
            params.put("enter_from", "auto");
            params.put("is_succ", isSucceed ? "succ" : String.valueOf(errCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("invite_code_submit", params);
    }

    /**
     * Success and failure share the key ug_sdk_luckycat_invite_code_submit. Failure sets is_succ
     * to "fail" and adds error_code and error_msg.
     */
    private static void reportInviteCodeSubmitSuccess() {
        final JSONObject params = new JSONObject();
        try {
            params.put("recognize_type", "cutting");
            params.put("is_succ", "succ");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_invite_code_submit", params);
    }

    private static void reportInviteCodeSubmitFail(int errCode, String errMsg) {
        final JSONObject params = new JSONObject();
        try {
            params.put("recognize_type", "cutting");
            params.put("is_succ", "fail");
            params.put("error_code", errCode);
            params.put("error_msg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_invite_code_submit", params);
    }

    public static void reportPageHookNativeStarted(JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_hook_native_started", params);
    }

    public static void reportPageHookNativeFinished(JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_hook_native_finished", params);
    }

    /**
     * A null errMsg leaves error_msg out, because JSONObject.put with a null value removes the
     * key. The received_error and received_low_error methods build identical payloads and differ
     * only in event key, so the caller chooses between them.
     */
    public static void reportWebViewReceivedError(WebView webView, int errCode, String errMsg, JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
            params.put("error_code", errCode);
            params.put("error_msg", errMsg);
            params.put("is_ttwebview",
                LuckyCatConfigManager.getInstance().isTTWebview() ? 1 : 0);
            params.put("is_precreate",
                WebViewPool.INSTANCE.isPreCreated(webView) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_webview_on_received_error", params);
    }

    public static void reportWebViewReceivedLowError(WebView webView, int errCode, String errMsg, JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
            params.put("error_code", errCode);
            params.put("error_msg", errMsg);
            params.put("is_ttwebview",
                LuckyCatConfigManager.getInstance().isTTWebview() ? 1 : 0);
            params.put("is_precreate",
                WebViewPool.INSTANCE.isPreCreated(webView) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_webview_on_received_low_error", params);
    }

    /**
     * SSL and HTTP errors carry no message, only error_code plus the two webview flags.
     */
    public static void reportWebViewSslError(WebView webView, int errCode, JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
            params.put("error_code", errCode);
            params.put("is_ttwebview",
                LuckyCatConfigManager.getInstance().isTTWebview() ? 1 : 0);
            params.put("is_precreate",
                WebViewPool.INSTANCE.isPreCreated(webView) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_webview_on_ssl_error", params);
    }

    public static void reportWebViewHttpError(WebView webView, int errCode, JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
            params.put("error_code", errCode);
            params.put("is_ttwebview",
                LuckyCatConfigManager.getInstance().isTTWebview() ? 1 : 0);
            params.put("is_precreate",
                WebViewPool.INSTANCE.isPreCreated(webView) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_webview_on_http_error", params);
    }

    public static void reportPageLoadingShow(JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_loading_show", params);
    }

    /**
     * dismiss_reason and duration overwrite any same-named keys copied from data.
     */
    public static void reportPageLoadingDismiss(long duration, String dismissReason, JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
            params.put("dismiss_reason", dismissReason);
            params.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_loading_dismiss", params);
    }

    /**
     * params is forwarded as given, with no copy and no added fields, so a null params reaches
     * sendEvent as null.
     */
    private static void reportExcitingVideoAdRequest(JSONObject params) {
        sendEvent("ug_sdk_luckycat_exciting_video_ad_request", params);
    }

    /**
     * A null params is replaced with a new object. Otherwise the caller's object is changed in
     * place, and the two luckycat_sdk_ keys stay on it after the call. The prefixed keys keep
     * these fields apart from any is_succ or error_code the caller's params already hold.
     */
    private static void reportExcitingVideoAdResult(boolean isSucceed, int errCode, JSONObject params) {
        try {
            if (params == null) {
                params = new JSONObject();
            }
            params.put("luckycat_sdk_is_succ", isSucceed ? "succ" : "fail");
            params.put("luckycat_sdk_error_code", errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_exciting_video_ad_result", params);
    }

    private static void reportJsBridgeInit(boolean isSucceed) {
        final JSONObject params = new JSONObject();
        try {
            params.put("is_succ", isSucceed ? "succ" : "fail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckcyat_init_jsbrdige", params);
    }

    /**
     * Carries the same fields as reportPageLoadingDismiss, under a separate duration event key.
     */
    public static void reportPageLoadingDuration(long duration, String dismissReason, JSONObject data) {
        JSONObject params = null;
        try {
            params = new JSONObject(data.toString());
            params.put("duration", duration);
            params.put("dismiss_reason", dismissReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_loading_duration", params);
    }

    public static void reportPageInsertWindow(String title, String action) {
        JSONObject params = new JSONObject();
        try {
            // JSONObject.put returns the same object, so the chained call stores title under key
            // and action under result in params.
            params.put("key", title).put("result", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_insert_window", params);
    }

    /**
     * Each part is added only when it is non-null, so any of the three keys may be missing.
     * Activities are recorded by simple class name and the view by its toString.
     */
    private static void reportSlideFailed(
        Activity preActivity,
        Activity currentActivity,
        View surfaceView
    ) {
        final JSONObject params = new JSONObject();
        try {
            if (preActivity != null) {
                params.put("preActivity", preActivity.getClass().getSimpleName());
            }
            if (currentActivity != null) {
                params.put("currentActivity", currentActivity.getClass().getSimpleName());
            }
            if (surfaceView != null) {
                params.put("surfaceView", surfaceView.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckcyat_slide_failed", params);
    }

    /**
     * Writes host and path only for URLs that SchemaValidator.isHttpUrl accepts. Any Throwable is
     * swallowed, leaving data as it was.
     */
    private static void putUrlHostAndPath(final String url, JSONObject data) {
        try {
            if (SchemaValidator.isHttpUrl(url)) {
                final URL urlObject = new URL(url);
                data.put("host", urlObject.getHost());
                data.put("path", urlObject.getPath());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Forwards first and logs second. An exception thrown by sendAppLogEvent therefore skips the
     * debug log.
     */
    public static void sendEvent(String key, JSONObject params) {
        LuckyCatConfigManager.getInstance().sendAppLogEvent(key, params);
        logEvent(key, params);
    }

    /**
     * Logs only when the manager's debug field is true and key is non-null. A null params makes
     * params.toString() throw a NullPointerException, which the Throwable catch turns into a debug
     * log of the exception in place of the event.
     */
    private static void logEvent(String key, JSONObject params) {
        try {
            LuckyCatConfigManager manager = LuckyCatConfigManager.getInstance();
            if (!manager.debug) {
                return;
            }

            if (key == null) {
                return;
            }

            Logger.debug("LuckyCatSdkAppLog: event:" + key,
                ", data: " + params.toString());
        } catch (Throwable e) {
            Logger.debug("pangrowth-luckycat", e.getMessage(), e);
        }
    }

    /**
     * params starts as an empty object, so if parsing data fails an empty object is sent rather
     * than null. requestUrl must be non-null, because getMimeType calls endsWith on it. A
     * MalformedURLException from new URL skips the remaining puts, so url is then absent.
     */
    public static void reportPageGetResource(String url, String requestUrl, String webViewURL, JSONObject data) {
        JSONObject params = new JSONObject();
        try {
            params = new JSONObject(data.toString());
            params.put("res_from", url);
            params.put("res_type", getMimeType(requestUrl));
            params.put("res_url", requestUrl);
            // res_host and res_path are added only for URLs that SchemaValidator.isHttpUrl
            // accepts.
            if (SchemaValidator.isHttpUrl(requestUrl)) {
                final URL urlObject = new URL(requestUrl);
                params.put("res_host", urlObject.getHost());
                params.put("res_path", urlObject.getPath());
            }
            params.put("url", webViewURL);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_get_resource", params);
    }

    private static String getMimeType(String url) {
        String type;
        if (url.endsWith(".js")) {
            type = "application/x-javascript";
        } else if (url.endsWith(".css")) {
            type = "text/css";
        } else if (url.endsWith(".html")) {
            type = "text/html";
        } else if (url.endsWith(".ico")) {
            type = "image/x-icon";
        } else if (url.endsWith(".jpeg") || url.endsWith(".jpg")) {
            type = "image/jpeg";
        } else if (url.endsWith(".png")) {
            type = "image/png";
        } else if (url.endsWith(".gif")) {
            type = "image/gif";
        } else if (url.endsWith(".woff")) {
            type = "font/woff";
        } else if (url.endsWith(".svg")) {
            type = "image/svg+xml";
        } else if (url.endsWith(".ttf")) {
            type = "font/ttf";
        } else {
            // Fall back to the extension of the URL path, if any
            type = "unknown";
            Uri uri = Uri.parse(url);
            String path;
            if (!TextUtils.isEmpty(path = uri.getPath())) {
                int pos = path.lastIndexOf(".");
                if (pos >= 0 && pos < url.length() - 1) {
                    type = path.substring(pos + 1);
                }
            }
        }

        return type;
    }

    /**
     * extraInfo keys are copied after the fixed ones, so an extraInfo entry named url, path, host,
     * check_type or visiblity_status replaces that field. check_type carries hotStatus. Every call
     * also writes an info line to the Android log under the tag visible_log, whether or not debug
     * mode is on.
     */
    public static void reportPageVisible(String url, String path, String host, int hotStatus, int status, JSONObject extraInfo) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("url", url);
            params.put("path", path);
            params.put("host", host);
            params.put("check_type", hotStatus);
            params.put("visiblity_status", status);
            if (extraInfo != null) {
                final Iterator<String> it = extraInfo.keys();
                while (it.hasNext()) {
                    final String key = it.next();
                    params.put(key, extraInfo.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_page_visible", params);
        Log.i("visible_log", "ug_sdk_luckycat_page_visible " + status);
    }

    /**
     * Uses the same merge rule as reportPageVisible, and the event key has no ug_sdk_luckycat_
     * prefix. The log line joins the key and fromStatus with no space, so statuses 1 and 2 log
     * "page_visibility_change1 2".
     */
    public static void reportPageVisibilityChange(String url, String path, String host, int fromStatus, int toStatus, JSONObject extraInfo) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("url", url);
            params.put("path", path);
            params.put("host", host);
            params.put("visibility_from", fromStatus);
            params.put("visibility_to", toStatus);
            if (extraInfo != null) {
                final Iterator<String> it = extraInfo.keys();
                while (it.hasNext()) {
                    final String key = it.next();
                    params.put(key, extraInfo.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("page_visibility_change", params);
        Log.i("visible_log", "page_visibility_change" + fromStatus + " " + toStatus);
    }

    /**
     * format goes under type. Each ad method also logs its path under the visible_log tag.
     */
    public static void reportAdLoad(String path, String format) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("path", path);
            params.put("type", format);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_ad_load", params);
        Log.i("visible_log", "ug_sdk_luckycat_ad_load " + path);
    }

    /**
     * result is stored as a JSON boolean, unlike the succ/fail strings elsewhere. time is passed
     * through unchanged, in whatever unit the caller uses.
     */
    public static void reportAdLoadResult(String path, boolean result, long time, String format) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("path", path);
            params.put("time", time);
            params.put("result", result);
            params.put("type", format);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_ad_load_result", params);
        Log.i("visible_log", "ug_sdk_luckycat_ad_load_result " + path + " " + time);
    }

    public static void reportAdIntercept(String path) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_ad_intercept", params);
        Log.i("visible_log", "ug_sdk_luckycat_ad_intercept " + path);
    }

    /**
     * result is always true, and this method has no failure variant.
     */
    public static void reportAdInterceptResult(String path) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("path", path);
            params.put("result", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("ug_sdk_luckycat_ad_intercept_result", params);
        Log.i("visible_log", "ug_sdk_luckycat_ad_intercept_result " + path);
    }
}
