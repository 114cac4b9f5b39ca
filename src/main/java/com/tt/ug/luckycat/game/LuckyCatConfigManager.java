/*
 * Holds the host app's configuration in one process-wide instance and forwards SDK calls for
 * networking, accounts, ads, sharing, permissions, UI, events and webviews to the matching
 * interface the host supplied. init copies each interface out of a LuckyCatConfig into public
 * fields, so it must run before the other methods. Until then, or for any interface left null,
 * most wrappers return a fixed default such as false, 0, an empty string, null or
 * NetResponse.DEFAULT instead of calling through. Feature flags and tunables are read from the
 * JSON that appConfig.getExtraConfig returns, each with its own default. Endpoint URLs are built
 * from the network config's host and prefixes plus a version segment, then passed through
 * UrlUtils.toBoeProxyUrl.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod;
import com.bytedance.ug.sdk.luckycat.api.callback.IAuthCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IQrScanCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData;
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatADConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAccountConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAppConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAppDownloadConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAuthConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatCommonAdConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatEventConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatExtensionConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatGeckoConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatJsBridgeConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatNetworkConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatPermissionConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatQrScanConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatRedDotConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatSettingConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatShareConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatUIConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatWebviewConfig;
import com.bytedance.ug.sdk.luckycat.api.download.ILuckyCatAppDownloadCallback;
import com.bytedance.ug.sdk.luckycat.api.download.ILuckyCatAppDownloadManager;
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;
import com.bytedance.ug.sdk.luckycat.api.model.ShareInfo;
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent;
import com.bytedance.ug.sdk.luckycat.api.view.IInviteCodeDialog;
import com.bytedance.ug.sdk.luckycat.api.view.IPopUpInfoDialog;
import com.bytedance.ug.sdk.luckycat.api.view.IProfitRemindDialog;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * 应用级可配置信息
 */
public final class LuckyCatConfigManager implements ILuckyCatJsBridgeConfig {

    private static final String TAG = "LuckyCatConfigManager";

    /*
     * ============================================= 不可配置项 ===================================================
     */
    public Application application;
    /**
     * Application-wide context taken from the Application in init; getStatusBarHeight measures
     * against it, so it is null until init runs.
     */
    public Context context;

    /*
     * ============================================= 可配置项(接入方) ===================================================
     */
    public ILuckyCatAccountConfig accountConfig;
    /**
     * The config fields below are written only by init in this class and stay null for any
     * interface the LuckyCatConfig did not supply; every wrapper method checks its field for null
     * before delegating.
     */
    public ILuckyCatNetworkConfig networkConfig;
    public ILuckyCatAppConfig appConfig;
    public ILuckyCatShareConfig shareConfig;
    public ILuckyCatUIConfig uiConfig;
    public ILuckyCatADConfig adConfig;
    public ILuckyCatEventConfig eventConfig;
    public ILuckyCatGeckoConfig geckoConfig;
    public ILuckyCatJsBridgeConfig jsBridgeConfig;
    public ILuckyCatQrScanConfig qrScanConfig;
    public ILuckyCatExtensionConfig extensionConfig;
    public ILuckyCatAuthConfig authConfig;
    public ILuckyCatPermissionConfig permissionConfig;
    public ILuckyCatAppDownloadConfig appDownloadConfig;
    public ILuckyCatRedDotConfig redDotConfig;
    /**
     * When true, init raises the logger to debug level and getWebviewTimeOutDuration may add the
     * prerender delay.
     */
    public boolean debug;
    public boolean boe;
    public ILuckyCatSettingConfig settingConfig;
    public boolean useOldJsBridge;
    public ILuckyCatWebviewConfig webviewConfig;
    public ILuckyCatCommonAdConfig commonAdConfig;


    /**
     * Cached status bar height in pixels; 0 means not yet measured, so a measurement that yields 0
     * is retried on the next call.
     */
    private int statusBarHeight = 0;

    private LuckyCatConfigManager() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class only on the first getInstance call,
     * which creates the instance lazily, and class initialization is thread-safe without explicit
     * locking.
     */
    private static final class InstanceHolder {
        private static LuckyCatConfigManager INSTANCE = new LuckyCatConfigManager();
    }

    public static LuckyCatConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Expected to run once at startup before any other method. A null luckyCatConfig still records
     * the application and context but leaves every config field at its earlier value, which is
     * null on a first call.
     */
    public void init(Application app, LuckyCatConfig luckyCatConfig) {
        application = app;
        // Stores the application context rather than the Application reference itself, so later
        // callers get a context not tied to any activity.
        context = app.getApplicationContext();

        if (luckyCatConfig != null) {
            this.accountConfig = luckyCatConfig.getAccountConfig();
            this.networkConfig = luckyCatConfig.getNetworkConfig();
            this.appConfig = luckyCatConfig.getAppConfig();
            this.shareConfig = luckyCatConfig.getShareConfig();
            this.uiConfig = luckyCatConfig.getUIConfig();
            this.adConfig = luckyCatConfig.getADConfig();
            this.eventConfig = luckyCatConfig.getEventConfig();
            this.geckoConfig = luckyCatConfig.getGeckoConfig();
            this.jsBridgeConfig = luckyCatConfig.getJsBridgeConfig();
            this.qrScanConfig = luckyCatConfig.getQrScanConfig();
            this.authConfig = luckyCatConfig.getAuthConfig();
            this.permissionConfig = luckyCatConfig.getPermissionConfig();
            this.appDownloadConfig = luckyCatConfig.getLuckyCatAppDownloadConfig();
            this.redDotConfig = luckyCatConfig.getRedDotConfig();
            this.settingConfig = luckyCatConfig.getSettingConfig();
            this.debug = luckyCatConfig.isDebug();
            this.extensionConfig = luckyCatConfig.getExtensionConfig();
            // The log level is only raised here; with debug false it is left at whatever level was
            // already set.
            if (this.debug) {
                Logger.setLogLevel(android.util.Log.DEBUG);
            }
            this.boe = luckyCatConfig.isBoe();
            this.useOldJsBridge = luckyCatConfig.isUseOldJsBridge();
            this.webviewConfig = luckyCatConfig.getWebviewConfig();
            this.commonAdConfig = luckyCatConfig.getLuckyCatCommonAdConfig();
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Rewrites the URL through UrlUtils.toBoeProxyUrl before sending, and returns null when no
     * network config is set, unlike the POST helpers and requestGetByUrl, which return
     * NetResponse.DEFAULT.
     */
    public NetResponse requestGet(int cookieType, String url, Map<String, String> getParams) throws Exception {
        if (networkConfig != null) {
            return networkConfig.executeGet(cookieType, UrlUtils.toBoeProxyUrl(url), getParams);
        }
        return null;
    }

    /**
     * Same as requestGet with no query parameter map, so the network config receives null for
     * getParams.
     */
    public NetResponse requestGetDefault(int cookieType, String url) throws Exception {
        return requestGet(cookieType, url, null);
    }

    /**
     * Passes the URL unchanged, without the toBoeProxyUrl rewrite the cookie-typed requests apply,
     * and sends headers rather than query parameters.
     */
    public NetResponse requestGetByUrl(String url, Map<String, String> headers) throws Exception {
        if (networkConfig != null) {
            return networkConfig.executeGet(url, headers);
        }
        return NetResponse.DEFAULT;
    }

    private NetResponse requestPost(int cookieType, String url, JSONObject jsonObject, Map<String, String> getParams) throws Exception {
        if (networkConfig != null) {
            return networkConfig.executePost(cookieType, UrlUtils.toBoeProxyUrl(url), jsonObject, getParams);
        }
        return NetResponse.DEFAULT;
    }

    /**
     * Equivalent to requestPost with a null parameter map; both rewrite the URL through
     * toBoeProxyUrl.
     */
    public NetResponse requestPostDefault(int cookieType, String url, JSONObject jsonObject) throws Exception {
        if (networkConfig != null) {
            return networkConfig.executePost(cookieType, UrlUtils.toBoeProxyUrl(url), jsonObject, null);
        }
        return NetResponse.DEFAULT;
    }

    public boolean isLoggedIn() {
        if (accountConfig != null) {
            return accountConfig.isLogin();
        }
        return false;
    }

    public long getUid() {
        if (accountConfig != null) {
            return accountConfig.getUid();
        }
        return 0;
    }

    /**
     * Wraps the host's login so each outcome is reported as luckycat_login_result with code 0 for
     * success and 1 for failure, after the caller's callback has run.
     */
    public void login(Activity activity, String settingsScene, String enterFrom, final ILoginCallback callback) {
        //打开登录页前，将标识位置为false
        if (!TextUtils.isEmpty(enterFrom) && enterFrom.equals("big_red_packet")) {
            // Set only for the big_red_packet entry; the login success path leaves it false, and
            // only a failure switches it back on.
            InviteCodeManager.getInstance().enabled = false;
        }
        // Reported before the accountConfig check, so it fires even when no login page can open;
        // in that case the flag above is still cleared and neither callback method ever runs.
        EventReporter.reportEvent("luckycat_login", new Pair<>("enter_from", enterFrom));
        if (accountConfig != null) {
            accountConfig.login(activity, settingsScene, enterFrom, new ILoginCallback() {
                @Override
                public void loginSuccess() {
                    if (callback != null) {
                        callback.loginSuccess();
                    }
                    EventReporter.reportEvent("luckycat_login_result",
                            new Pair<>("enter_from", enterFrom),
                            new Pair<>("code", 0));
                }

                @Override
                public void loginFailed(int errCode, String errMsg) {
                    if (callback != null) {
                        callback.loginFailed(errCode, errMsg);
                    }
                    //登录失败后，输入邀请码开关置为true
                    if (!TextUtils.isEmpty(enterFrom) && enterFrom.equals("big_red_packet")) {
                        InviteCodeManager.getInstance().enabled = true;
                    }
                    EventReporter.reportEvent("luckycat_login_result",
                            new Pair<>("enter_from", enterFrom),
                            new Pair<>("code", 1));
                }
            });
        }
    }

    public void showRewardVideoAd(final Context context, final String rit, JSONObject extraInfo, final String enterFrom, final IRewardVideoAdCallback callback) {
        if (adConfig != null) {
            // Reported before the ad starts and only when an ad config exists; the result-driven
            // event codes are sent from the wrapper callback below.
            LuckyCatDefaultEvents.reportExcitingVideoAdEvent(0);
            adConfig.startExcitingVideoAdV2(context, rit, extraInfo, new IRewardVideoAdCallback() {
                @Override
                public void onRewardSuccess(@NotNull RewardData rewardData) {
                    // The caller's callback is invoked before the extra event is reported, and is
                    // not null-checked, so callers must pass one.
                    callback.onRewardSuccess(rewardData);
                    if (rewardData.getResultCode() == 6) {
                        LuckyCatDefaultEvents.reportExcitingVideoAdEvent(4);
                    }
                }

                @Override
                public void onRewardFail(int code, @NotNull String msg, int completeStatus) {
                    callback.onRewardFail(code, msg, completeStatus);
                    // A failure whose status is neither load-failed nor show-failed is forwarded
                    // to the caller but produces no extra report.
                    if (completeStatus == RewardVideoAdLoader.STATUS_LOAD_FAILED) {
                        LuckyCatDefaultEvents.reportExcitingVideoAdEvent(2);
                    } else if (completeStatus == RewardVideoAdLoader.STATUS_SHOW_FAILED) {
                        LuckyCatDefaultEvents.reportExcitingVideoAdEvent(3);
                    }
                }
            });
            // Sent as soon as startExcitingVideoAdV2 returns, not when the ad finishes, and
            // carries enterFrom, which is used only for reporting.
            EventReporter.reportEvent("inspire_ad_open", new Pair<>("enter_from", enterFrom),
                    new Pair<>("rit", rit));
        }


    }

    public void preloadRewardVideoAd(final Context context, final String rit, final JSONObject extraInfo, final IRewardVideoAdCallback callback) {
        // The switch receives whether the current network is wifi. When it answers false,
        // preloading stops before adConfig is consulted and fails with the load-failed status.
        boolean enableWifi = FeatureSwitch.INSTANCE.isExcitationAdEnabled(NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.WIFI);
        if (!enableWifi) {
            Logger.debug(TAG, "settings disable preload ad");
            callback.onRewardFail(-1, "settings disable preload ad", RewardVideoAdLoader.STATUS_LOAD_FAILED);
            return;
        }
        // After the switch allows preloading, a missing ad config means the callback is never
        // invoked at all.
        if (adConfig != null) {
            adConfig.loadExcitingVideoAd(context, rit, extraInfo, callback);
        }
    }

    public boolean openSchema(Context context, String schema) {
        // URLs accepted by SchemaValidator.isPolarisUrl are opened by RewardUtils and report true
        // without consulting appConfig; every other schema goes to the host's appConfig, and with
        // none set the answer is false.
        if (SchemaValidator.isPolarisUrl(schema)) {
            RewardUtils.openUrlTrusted(context, schema, true);
            return true;
        } else if (appConfig != null) {
            return appConfig.openSchema(context, schema);
        }

        return false;
    }

    public int getAppId() {
        if (appConfig != null) {
            return appConfig.getAppId();
        }
        return 0;
    }

    public String getDeviceId() {
        if (appConfig != null) {
            return appConfig.getDeviceId();
        }
        return "";
    }

    /**
     * Fixed values identifying this SDK build; addLuckyCatParams sends the name as
     * luckycat_version_name.
     */
    public static String getVersionName() {
        return "3.0.0";
    }

    public static int getVersionCode() {
        return 30020;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getInstallId() {
        if (appConfig != null) {
            return appConfig.getInstallId();
        }
        return "";
    }

    public String getOaid() {
        if (appConfig != null) {
            return appConfig.getOaid();
        }
        return "";
    }

    public String getAndroidId() {
        if (appConfig != null) {
            return appConfig.getAndroidId();
        }
        return "";
    }

    public void sendAppLogEvent(String event, JSONObject param) {
        if (eventConfig != null) {
            eventConfig.onAppLogEvent(event, param);
        }
    }

    public void sendALogEvent(int level, String tag, String content, Throwable tr) {
        if (eventConfig != null) {
            eventConfig.onALogEvent(level, tag, content, tr);
        }
    }

    public void sendMonitorEvent(MonitorEvent monitorEvent) {
        if (eventConfig != null) {
            eventConfig.onMonitorEvent(monitorEvent);
        }
    }

    public boolean share(Activity activity, ShareInfo shareInfo) {
        if (shareConfig != null) {
            return shareConfig.share(activity, shareInfo);
        }
        return false;
    }

    public int getStatusBarHeight() {
        // A cached positive value is returned at once; otherwise the height is measured on each
        // call until a positive value appears.
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }

        // Relies on the context set by init, so calling this before init passes a null context to
        // StatusBarHelper.
        statusBarHeight = StatusBarHelper.getStatusBarHeight(context, false);
        return statusBarHeight;
    }

    /**
     * 加通用参数
     */
    public String normalizeUrl(String url, boolean addStatusBarHeight) {
        // The raw url is the result when no network config is set. The aid step and
        // UrlUtils.appendLuckyCatCommonParams still run on it.
        String result = url;
        //加入App通用的参数
        if (networkConfig != null) {
            // Common parameters are added to the original url, not to result, though at this point
            // both hold the same string.
            result = networkConfig.addCommonParams(url, true);
        }
        //h5 的 aid 与应用 aid 不一致时替换为应用 aid
        try {
            Uri uri = Uri.parse(result);
            String h5Aid = uri.getQueryParameter("aid");
            String ttAid = String.valueOf(getAppId());
            if (!TextUtils.isEmpty(h5Aid) && !h5Aid.equals(ttAid)) {
                // The regex replaces every aid=value run up to the next ampersand, so each aid
                // occurrence in the string gets the app's id.
                result = result.replaceAll("(" + "aid" + "=[^&]*)", "aid" + "=" + ttAid);
            }
        } catch (Throwable t) {
        }
        //加入Luckycat通用的参数
        result = UrlUtils.appendLuckyCatCommonParams(result);
        // Any exception while parsing or replacing is swallowed, so the result still carries the
        // common parameters and at least the network config's changes even if the aid step fails.
        return result;
    }

    /**
     * 添加luckycat的通用参数
     */
    public void addLuckyCatParams(Map<String, String> getParams, boolean needCommonParams) {
        // getParams must be non-null because the puts below write into it. The network config
        // writes its parameters first, so any status_bar_height or luckycat_version keys it sets
        // are overwritten by the values below.
        if (networkConfig != null) {
            networkConfig.putCommonParams(getParams, needCommonParams);
        }
        //加入状态栏高度
        getParams.put("status_bar_height", String.valueOf(getInstance().getStatusBarHeight()));
        // Reuses getVersionName so the reported name matches the constant returned to other
        // callers.
        getParams.put("luckycat_version_name", getVersionName());
        getParams.put("luckycat_version_code", "300020");
    }

    /*
     ** ============================================= 可配置项所不能替代的也归于 ConfigManager 内部 ======================================================
     */

    public String getTaskTabUrl() {
        // Returns an empty string, and logs an error, when either the app config or its extra JSON
        // is missing.
        if (appConfig == null || appConfig.getExtraConfig() == null) {
            Log.e(TAG, "getTaskTabUrl mAppConfig is null");
            return "";
        }
        // optString with no fallback returns an empty string when the key is absent, which
        // getTaskTabFullUrl treats as no URL.
        return appConfig.getExtraConfig().optString("task_tab_url");
    }

    public String getTaskTabFullUrl() {
        String url = getTaskTabUrl();
        // An empty tab URL is returned as is, skipping normalizeUrl so no parameters are appended
        // to an empty string.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return normalizeUrl(url, true);
    }

    public String getWeixinAccessTokenUrl() {
        return getApiBaseUrl() + "take_cash/weixin_access_token";
    }

    /*
     ** ============================================= URLs ======================================================
     */

    public String getApiBaseUrl() {
        String apiBaseUrl = "";
        if (networkConfig != null) {
            apiBaseUrl = networkConfig.getHost() + "/" + networkConfig.getUrlPrefix() + "/" + getUrlRequestVersion() + "/";
        }
        // Without a network config the empty base still goes through toBoeProxyUrl, and each
        // endpoint getter appends its path to whatever that returns.
        return UrlUtils.toBoeProxyUrl(apiBaseUrl);
    }

    private String getUrlRequestVersion() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                // The version segment comes from the extra JSON key url_request_version and is
                // "v1" whenever the key, the extra JSON or the app config is missing.
                return extraConfig.optString("url_request_version", "v1");
            }
        }
        return "v1";
    }

    public String getPageBaseUrl() {
        String apiBaseUrl = "";
        if (networkConfig != null) {
            apiBaseUrl = networkConfig.getHost() + "/" + networkConfig.getPageUrlPrefix() + "/";
        }
        return UrlUtils.toBoeProxyUrl(apiBaseUrl);
    }

    public String getTaskDoneUrl() {
        return getApiBaseUrl() + "task/done/";
    }

    public String getTaskListUrl() {
        return getApiBaseUrl() + "task/list";
    }

    public String getTaskInfoUrl() {
        return getApiBaseUrl() + "task/task_info";
    }

    public String getExcitationCallbackUrl() {
        return getApiBaseUrl() + "callback/excitation";
    }

    public String getUserInfoUrl() {
        return getApiBaseUrl() + "user/info";
    }

    public String getWalletDestroyAlertUrl() {
        return getApiBaseUrl() + "wallet/destroy/alert";
    }

    public String getWalletInnerInfoUrl() {
        return getApiBaseUrl() + "wallet/inner/info";
    }

    public String getReportUrl() {
        return getApiBaseUrl() + "report/common";
    }

    public String filterUrl(Context context, String url) {
        if (networkConfig != null) {
            // The host's filter result wins only when it is non-empty; a null or empty answer, or
            // no network config, returns the original URL.
            String filteredUrl = networkConfig.filterUrlOnUIThread(context, url);
            if (!TextUtils.isEmpty(filteredUrl)) {
                return filteredUrl;
            }
        }
        return url;
    }


    public String getWidgetKvsUrl() {
        return getApiBaseUrl() + "widget/kvs";
    }

    public String getMentorNotifyUrl() {
        return getApiBaseUrl() + "popup/mentor_notify";
    }

    public String getPopupGetUrl() {
        return getApiBaseUrl() + "popup/get";
    }

    public String getWidgetEntryUrl() {
        return getApiBaseUrl() + "widget/entry";
    }

    private WebResourceResponse shouldInterceptUrl(WebView view, String url) {
        // A null return lets the WebView load the resource normally, which is also what happens
        // when no geckoConfig is set.
        if (geckoConfig != null) {
            return geckoConfig.shouldInterceptRequest(view, url);
        }
        return null;
    }

    private WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        if (geckoConfig != null) {
            return geckoConfig.shouldInterceptRequest(webView, request);
        }
        return null;
    }

    public static IInviteCodeDialog getInviteCodeDialog() {
        return null;
    }

    public static IProfitRemindDialog getProfitRemindDialog() {
        return null;
    }

    public static IPopUpInfoDialog getPopUpInfoDialog() {
        return null;
    }

    public boolean isFissionEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                // Each flag getter below reads one boolean key from the extra JSON; org.json's
                // optBoolean also accepts the strings "true" and "false", and the same default is
                // returned when the key, the extra JSON or the app config is missing.
                return extraConfig.optBoolean("enable_fission", false);
            }
        }
        return false;
    }

    private boolean isPedometerEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("enable_pedometer", false);
            }
        }
        return false;
    }

    /**
     * 是否开启红点
     */
    public boolean isRedDotEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("enable_red_dot", false);
            }
        }
        return false;
    }

    /**
     * 是否开启弹窗
     */
    public boolean isPopUpDialogEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("enable_pop_up_dialog", false);
            }
        }
        return false;
    }


    /**
     * 是否开启收益提醒弹窗
     */
    public boolean isProfitRemindDialogEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("enable_profit_remind_dialog", false);
            }
        }
        return false;
    }

    public boolean isAutoCheckForeground() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("auto_check_foreground", false);
            }
        }
        return false;
    }

    public List<String> getSafeHostList() {
        if (networkConfig != null) {
            return networkConfig.getSafeHostList();
        }
        return null;
    }

    public boolean isBoe() {
        return boe;
    }

    private void setBoe(boolean boe) {
        this.boe = boe;
    }


    private void startQrScan(Activity activity, IQrScanCallback callback) {
        if (qrScanConfig != null) {
            qrScanConfig.startQrScan(activity, callback);
        }
    }

    private String getRedPacketDialogDefaultData() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optString("red_packet_dialog_default_data", "");
            }
        }
        return "";

    }

    public void authWechat(IAuthCallback callback) {
        if (authConfig != null) {
            authConfig.authWechat(callback);
        }
    }

    public void authAlipay(String scene, IAuthCallback callback) {
        if (authConfig != null) {
            authConfig.authAlipay(scene, callback);
        }
    }

    public boolean isWebviewTimeOutEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                // Unlike most flags here this one defaults to true, so the webview timeout is on
                // unless the extra JSON explicitly disables it.
                return extraConfig.optBoolean("enable_webview_time_out", true);
            }
        }
        return true;
    }

    /**
     * 是否上报打开红包弹窗事件
     */
    public boolean isBigRedPacketEventEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                // Also defaults to true, so the big red packet event is reported unless the extra
                // JSON turns it off.
                return extraConfig.optBoolean("send_event_big_red_packet_data", true);
            }
        }
        return true;
    }

    public int getWebviewTimeOutDuration() {
        // Default 10, replaced by the extra JSON value webview_time_out_duration when an extra
        // config exists.
        int duration = 10;
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                duration = extraConfig.optInt("webview_time_out_duration", 10);
            }
        }

        //调试模式下开启 prerender_delay 时延长超时时间
        if (isDebug() && getDebugSettings() != null && getDebugSettings().get("prerender_delay") != null && (boolean) getDebugSettings().get("prerender_delay")) {
            // Only in debug mode and only when the debug settings hold a prerender_delay entry;
            // that entry must be a Boolean for the cast to succeed. Example: with the default 10
            // and prerender_delay true, the result is 20.
            duration += 10;
        }

        return duration;
    }


    /**
     * 定时任务的调度周期
     */
    public long getTimerTaskSchedulePeriod() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                // The period defaults to 50 and is read with optLong, so a value stored as a
                // string that parses as a number is also accepted.
                return extraConfig.optLong("timer_task_schedule_period", 50);
            }
        }
        return 50;
    }

    /**
     * 一次调度任务的时间
     */
    public int getTimerTaskOnceTime() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                // Reads the extra JSON key timer_task_once_task_time, not timer_task_once_time,
                // and defaults to 20000.
                return extraConfig.optInt("timer_task_once_task_time", 20000);
            }
        }
        return 20000;
    }

    public void updateRedDot(String type, JSONObject data) {
        if (redDotConfig != null) {
            redDotConfig.updateRedDot(type, data);
        }
    }

    public boolean hasPermission(Context context, String permission) {
        if (permissionConfig != null) {
            return permissionConfig.hasPermission(context, permission);
        }
        return false;
    }

    public boolean hasAllPermissions(Context context, String[] permissions) {
        // A null or empty permission list counts as not granted, so the result is false rather
        // than vacuously true; a missing permission config also gives false.
        if (permissionConfig == null || permissions == null || permissions.length <= 0) {
            return false;
        }
        for (String permission : permissions) {
            // Stops at the first permission not granted; e.g. for ["A","B"] with only A granted,
            // both are checked and the answer is false.
            if (!permissionConfig.hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(final Activity activity, String[] permissions, IPermissionsResultCallback callback) {
        if (permissionConfig != null) {
            permissionConfig.requestPermissions(activity, permissions, callback);
        } else {
            // Without a permission config nothing can grant it: the caller still gets an answer.
            callback.onDenied(permissions[0]);
        }
    }

    public void requestAllPermissions(ITaskTabFragment fragment, String[] permissionList, IPermissionsResultCallback callback) {
        if (permissionConfig != null) {
            permissionConfig.requestAllPermissions(fragment, permissionList, callback);
        } else {
            // Same fallback as requestPermissions: without a permission config the first entry of
            // the list is reported as denied, so the list must not be empty.
            callback.onDenied(permissionList[0]);
        }
    }

    public void onRequestAllPermissionsResult(ITaskTabFragment fragment, String[] permissions, int[] grantResults, boolean showedView) {
        if (permissionConfig != null) {
            permissionConfig.onRequestAllPermissionsResult(fragment, permissions, grantResults, true);
        }
    }

    /**
     * 调起系统权限请求弹窗，获取权限后的回调
     */
    public void onRequestPermissionsResult(final Activity activity, String[] permissions, int[] grantResults, boolean showedView) {
        if (permissionConfig != null) {
            permissionConfig.onRequestPermissionsResult(activity, permissions, grantResults, true);
        }
    }

    private ILuckyCatAppDownloadManager createAppDownloadManager(ILuckyCatAppDownloadCallback appDownloadCallback) {
        if (appDownloadConfig != null) {
            // Returns null when no download config is set, so callers get no manager rather than a
            // default one.
            return appDownloadConfig.createAppDownloadManager(appDownloadCallback);
        }
        return null;
    }

    public void onSettingUpdate(String settings) {
        if (settingConfig != null) {
            settingConfig.onSettingUpdate(settings);
        }
    }

    private ILuckyCatSettingConfig getSettingConfig() {
        return settingConfig;
    }

    public void showToast(Context context, String tips) {
        if (uiConfig != null) {
            uiConfig.showToast(context, tips);
        }
    }

    private void showRewardToast(Context context, RewardMoney rewardMoney, String userCash) {
        if (uiConfig != null) {
            uiConfig.showRewardToast(context, rewardMoney, userCash);
        }
    }

    private void loadImage(String imageUrl, ImageView imageView, Drawable placeholder) {
        if (uiConfig != null) {
            uiConfig.loadImage(imageUrl, imageView, placeholder);
        }
    }

    public void showLuckyCatToast(Context context, ToastContent content) {
        if (uiConfig != null) {
            uiConfig.showLuckyCatToast(context, content);
        }
    }

    public void activate(String scene, int status) {
        if (extensionConfig != null) {
            extensionConfig.activate(scene, status);
        }
    }

    private void syncTime(String serverTime) {
        if (extensionConfig != null) {
            extensionConfig.syncTime(serverTime);
        }
    }

    private boolean isUseOldJsBridge() {
        return useOldJsBridge;
    }

    /**
     * 是否开启初始化SettingsManager,默认为true。
     */
    public boolean isInitSettingsEnabled() {
        if (appConfig != null) {
            JSONObject extraConfig = appConfig.getExtraConfig();
            if (extraConfig != null) {
                return extraConfig.optBoolean("enable_init_settings", true);
            }
        }
        return true;
    }

    @Override
    public Set<Class<? extends XCoreBridgeMethod>> provideJsBridgeMethod() {
        // The host's provider is called twice, once for the null check and once for the result, so
        // it must return the same set each time.
        if (jsBridgeConfig != null && jsBridgeConfig.provideJsBridgeMethod() != null) {
            return jsBridgeConfig.provideJsBridgeMethod();
        }
        // A new empty mutable set is returned instead of null, so callers can always iterate or
        // add to the result.
        return new HashSet<>();
    }

    @Override
    public void onJsbBroadcast(String event, JSONObject params) {
        // Broadcasts are dropped without error when no bridge config was supplied.
        if (jsBridgeConfig == null) {
            return;
        }
        jsBridgeConfig.onJsbBroadcast(event, params);
    }

    public boolean isTTWebview() {
        if (webviewConfig != null) {
            // The flag comes straight from the webview config.
            return webviewConfig.isTTwebview();
        }
        return false;
    }

    public boolean isPrecreateEnabled() {
        if (webviewConfig != null) {
            // Precreation needs both the host's webview config to ask for it and WebViewPool to
            // report that it is available.
            return webviewConfig.isNeedPrecreate() && WebViewPool.INSTANCE.isAvailable();
        }
        return false;
    }

    public ILuckyCatCommonAdConfig getCommonAdConfig() {
        if (commonAdConfig != null) {
            return commonAdConfig;
        } else {
            // Never returns null: without a host config a new anonymous implementation with no
            // overrides is created on every call, so the interface's default method bodies apply.
            return new ILuckyCatCommonAdConfig() {
            };
        }
    }

    public Map<String, Object> getDebugSettings() {
        if (appConfig != null) {
            // Returns null without an app config; getWebviewTimeOutDuration checks for that before
            // reading prerender_delay.
            return appConfig.getDebugSettings();
        }
        return null;
    }
}
