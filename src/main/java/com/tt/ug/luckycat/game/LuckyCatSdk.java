/*
 * Singleton entry point that host apps call. initSdk initializes LuckyCatConfigManager and the
 * helper components, sets initialized, then takes the device id from storage or from
 * DeviceIdPoller. onDeviceIdUpdate runs the remaining setup once: it fetches settings, starts
 * foreground watching and fires the init callback. The instance also holds the task reward, reward
 * change and CPM listeners, which other components reach through the notify methods. Most other
 * methods hand work to helper managers, and requests run on TaskExecutor with results returned
 * through the given callbacks.
 */
package com.tt.ug.luckycat.game;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.CurrentRewardData;
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ICpmCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetNoticeInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetUserInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ILuckyCatJsBridge;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardChangeListener;
import com.bytedance.ug.sdk.luckycat.api.callback.ISdkInitCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskRewardListener;
import com.bytedance.ug.sdk.luckycat.api.callback.ITimerTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig;
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult;
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel;
import com.bytedance.ug.sdk.luckycat.api.model.TaskReward;
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent;
import com.bytedance.ug.sdk.luckycat.api.reward_video.RewardVideoManager;
import com.bytedance.ug.sdk.luckycat.api.task.ITimerTask;
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.bytedance.ug.sdk.luckycat.api.view.IViewExposedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class LuckyCatSdk {

    private static final String TAG = "luckycat";
    public Context context;
    public Application application;

    // initialized
    public volatile boolean initialized = false;
    /**
     * Set when the first non-empty device id is accepted, so the setup in onDeviceIdUpdate runs at
     * most once even if both initConfig and the poller report an id.
     */
    private volatile boolean deviceIdReceived = false;
    /**
     * Fired and cleared by onDeviceIdUpdate; a callback set after that point is never called.
     */
    ISdkInitCallback initCallback;
    /**
     * notifyTaskReward iterates this ArrayList, so listeners must not be added or removed while a
     * notification is running, including from inside onTaskReward.
     */
    public List<ITaskRewardListener> taskRewardListeners = new ArrayList<>();
    public IRewardChangeListener rewardChangeListener;
    public ICpmCallback cpmCallback;

    private LuckyCatSdk() {
    }

    public static LuckyCatSdk getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Only registers activity lifecycle tracking; initialized stays false until initSdk runs.
     */
    public static void init(Application application) {
        ActivityTracker.getInstance().registerLifecycle(application);
    }

    /**
     * LuckyCatConfigManager is initialized first because the steps after it read its task tab URL.
     */
    public final void initSdk(Application application, LuckyCatConfig config) {
        this.application = application;
        this.context = application.getApplicationContext();
        LuckyCatConfigManager.getInstance().init(application, config);
        WebOfflineManager.getInstance().init(application);

        // precreate webview
        WebViewPool.INSTANCE.preCreate(application);

        // init XBridge
        XBridgeHandler.INSTANCE.init();

        MidnightScheduler.InstanceHolder.getInstance().scheduleDaily();

        // preload task tab html
        HtmlManager.INSTANCE.preload(LuckyCatConfigManager.getInstance().getTaskTabFullUrl());

        // init PreRenderManager
        List<Integer> pageTypes = new ArrayList<>();
        // Page type 2 is the only type pre-rendered, and the provider below builds pages for that
        // type alone.
        pageTypes.add(2);
        PreRenderManager.INSTANCE.setConfig(new PreRenderConfig(pageTypes, 1, new PageProvider() {
            @Override
            @Nullable
            public final BrowserPage getPage(final int pageType) {
                Logger.debug(TAG, "provide page cache, pageType = " + pageType);
                // Any other page type yields null, so no page is cached for it.
                switch (pageType) {
                    case 2:
                        return new BrowserPage(context, LuckyCatConfigManager.getInstance().getTaskTabFullUrl());
                    default: break;
                }
                return null;
            }
        }));
        initialized = true;
        // After initialized is set, so a stored device id is taken at once by onDeviceIdUpdate.
        initConfig();
    }

    /**
     * Called from initSdk once initialized is true. The init event is reported with 1 here and
     * again with 0 when onDeviceIdUpdate completes.
     */
    private void initConfig() {
        LuckyCatDefaultEvents.reportInitEvent(1);
        // 将已有的history数据刷新到cache中
        upgradeHistoryData();
        String deviceId = LuckyCatConfigManager.getInstance().getDeviceId();
        // Without a stored device id, the rest of the setup waits for DeviceIdPoller to
        // report one.
        if (TextUtils.isEmpty(deviceId)) {
            Logger.debug(TAG, "onConfigUpdate from ConfigUpdateManager");
            // Repeated reports from the poller have no effect, because onDeviceIdUpdate is
            // synchronized and ignores ids after the first accepted one.
            DeviceIdPoller.getInstance().start(new DeviceIdPoller.ConfigUpdateListener() {
                @Override
                public final void onConfigUpdate(String polledDeviceId) {
                    onDeviceIdUpdate(polledDeviceId);
                }
            });
        } else {
            Logger.debug(TAG, "onConfigUpdate from self");
            onDeviceIdUpdate(deviceId);
        }
    }

    /**
     * Returns without effect before initSdk sets initialized, after an id was already accepted, or
     * for a null or empty id. In the last case a later call can still complete setup.
     */
    public final synchronized void onDeviceIdUpdate(String deviceId) {
        Logger.debug("pangrowth-luckycat", "onDeviceIdUpdate");

        if (!this.initialized) {
            return;
        }

        Logger.debug("pangrowth-luckycat", "onDeviceIdUpdate : has init");

        if (this.deviceIdReceived) {
            return;
        }

        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        this.deviceIdReceived = true;
        // 根据extraConfig里的开关，决定是否直接请求settings
        // The settings request is on by default. It is skipped only when extraConfig exists and
        // enable_init_settings is false.
        SettingsManager.getInstance().fetchSettings();

        // Foreground watching starts only once the device id is known, using the Application
        // stored by initSdk.
        ActivityTracker activityTracker = ActivityTracker.getInstance();
        activityTracker.registerForegroundWatcher(this.application);
        if (initCallback != null) {
            initCallback.onSuccess();
            initCallback = null;
        }
        // 初始化上报
        LuckyCatDefaultEvents.reportInitEvent(0);
        LuckyCatEventSender.reportInit();
    }

    public final void addTaskRewardListener(ITaskRewardListener listener) {
        taskRewardListeners.add(listener);
    }

    public final void removeTaskRewardListener(ITaskRewardListener listener) {
        taskRewardListeners.remove(listener);
    }

    /**
     * 注册奖励变化回调
     * @param listener
     */
    public final void registerRewardChangeListener(IRewardChangeListener listener) {
        Logger.debug(TAG, "registerRewardChangeListener");
        // Only one listener is kept, so registering replaces the previous one; the new listener at
        // once gets the current reward through a fresh query.
        this.rewardChangeListener = listener;
        notifyRewardChange(true, null);
    }

    /**
     * 解注册奖励变化回调
     */
    public final void unregisterRewardChangeListener() {
        Logger.debug(TAG, "unregisterTaskRewardListener");
        this.rewardChangeListener = null;
    }

    /**
     * 通知奖励变化
     * @param isNeedQuery 是否需要重新查询奖励结果
     * @param reward 奖励结果
     */
    public final void notifyRewardChange(boolean isNeedQuery, CurrentRewardData reward) {
        Logger.debug(TAG, "notifyRewardChange isNeedQuery: " + isNeedQuery);
        if (rewardChangeListener != null) {
            // A query runs when asked for or when no reward is given: notifyRewardChange(false,
            // null) still queries, while notifyRewardChange(false, data) passes data straight to
            // the listener.
            if (isNeedQuery || reward == null) {
                IGetRewardOneTimeCallback callback = new IGetRewardOneTimeCallback() {
                    @Override
                    public void onSuccess(CurrentRewardData data) {
                        // The listener may have been unregistered while the query ran.
                        if (rewardChangeListener != null) {
                            rewardChangeListener.notifyRewardChange(data);
                        }
                    }

                    // Failures are dropped, so the listener hears nothing when the query fails.
                    @Override
                    public void onFailed(int code, String msg) {

                    }
                };
                LuckyCatSdk.queryCurrentReward(callback);
            } else {
                rewardChangeListener.notifyRewardChange(reward);
            }
        }
    }

    public final void registerCpmListener(ICpmCallback callback) {
        Logger.debug(TAG, "registerCpmListener");
        this.cpmCallback = callback;
    }

    public final void unregisterCpmListener() {
        Logger.debug(TAG, "unregisterCpmListener");
        this.cpmCallback = null;
    }

    /**
     * Both CPM notifications do nothing while no callback is registered, and only the latest
     * registration receives them.
     */
    public final void notifyCpmGet(int cpmLastWatchCount, JSONObject cpmRewardList) {
        if (this.cpmCallback != null) {
            cpmCallback.onCpmGet(cpmLastWatchCount, cpmRewardList);
        }
    }

    public final void notifyCpmError(int errCode, String errMsg) {
        if (this.cpmCallback != null) {
            this.cpmCallback.onError(errCode, errMsg);
        }
    }

    /**
     * 查询当前金币信息
     */
    public static void queryCurrentReward(IGetRewardOneTimeCallback callback) {
        // Returns at once; the result arrives through callback when the task run by TaskExecutor
        // finishes.
        Logger.debug(TAG, "queryCurrentReward");
        TaskExecutor.execute(new CurrentRewardQuery(callback));
    }

    public static void queryNoticeInfo(IGetNoticeInfoCallback callback) {
        Logger.debug(TAG, "queryNoticeInfo");
        TaskExecutor.execute(new GetNoticeInfoRequest(callback));
    }

    public final void notifyTaskReward(TaskReward taskReward) {
        // Listeners are called in registration order on the calling thread.
        for (ITaskRewardListener listener : this.taskRewardListeners) {
            listener.onTaskReward(taskReward);
        }
    }

    public static void releaseActivityCallbacks() {
        ActivityTracker.getInstance().initTasks();
    }

    /**
     * 创建任务 Tab Fragment
     *
     * @return ITaskTabFragment
     */
    public static ITaskTabFragment createTaskTabFragment() {
        return new TaskTabFragment();
    }

    /**
     * 创建 H5 JSBridge
     */
    public static ILuckyCatJsBridge getJsBridge() {
        return null;
    }

    /**
     * 创建定时任务
     *
     * @return ITimerTask
     */
    public static ITimerTask createTimerTask(final ITimerTaskCallback callback) {
        return new TimerTaskWrapper(callback);
    }

    public static boolean isValidUrl(String url) {
        return SchemaValidator.isPolarisUrl(url);
    }

    public static boolean openSchema(Context context, String schema) {
        return RewardUtils.openUrl(context, schema);
    }

    /**
     * Returns false for a null model; otherwise the model's schema string is opened the same way
     * as in openSchema.
     */
    public final boolean openSchemaModel(Context context, SchemaModel model) {
        if (model != null) {
            String schema = model.toSchema();
            return RewardUtils.openUrl(context, schema);
        }
        return false;
    }

    /**
     * 查询任务的领取结果
     * @param taskKey
     * @param callback
     */
    public final void checkTaskReward(String taskKey, ICheckRewardCallback callback) {
        Logger.debug("pangrowth-luckycat", "checkTaskReward taskKey: " + taskKey);
        // A null taskKey makes the string switch throw NullPointerException, so callers must pass
        // a key.
        switch (taskKey) {
            case "sign_in":
                SigninHelper.INSTANCE.checkSigninStatus(new Function2<Boolean, String, Unit>() {
                    @Override
                    public Unit invoke(Boolean isSignin, String url) {
                        String intentUrl = "intent://get_reward?task_key=sign_in" + url;
                        // The flag is SigninHelper's needSign: status 0 (available) while today's
                        // sign-in is to do, 1 once done. The url passed in is appended as it is.
                        CheckRewardResult checkRewardResult = new CheckRewardResult(taskKey, isSignin ? 0 : 1, intentUrl, null);
                        callback.onSuccess(checkRewardResult);
                        return Unit.INSTANCE;
                    }
                });
                break;
            case "meal":
                CheckRewardHelper.INSTANCE.checkReward(taskKey, callback);
                break;
            case "treasure":
                TreasureManager.INSTANCE.checkRewardTreasure(taskKey, callback);
                break;
            default: {
                // Any key containing the marker, such as "custom_task_excitation_3", is treated as
                // a reward video task; every other unknown key fails with code -1.
                if (taskKey.contains("custom_task_excitation")) {
                    RewardVideoManager.INSTANCE.checkRewardVideo(taskKey, callback);
                } else {
                    Logger.error("pangrowth-luckycat", "checkTaskReward taskKey cannot meet the requirement, please retry");
                    callback.onFail(-1, "inva taskKey cannot meet the requirement, please retry");
                }
            }
        }
    }

    /**
     * 跳转到任务列表，内部拉取任务列表信息，通过IGoRewardCallback回调
     * @param context
     * @param model
     * @param callback
     */
    public final void goReward(Context context, SchemaModel model, IGoRewardCallback callback) {
        // Polaris or http schemas open a page and intent schemas go to handleRewardUri; a null
        // model or any other schema returns without calling callback.
        if (model != null) {
            String schema = model.toSchema();
            if (SchemaValidator.isPolarisUrl(schema) || SchemaValidator.isHttpUrl(schema)) {
                openRewardSchema(context, schema, callback);
            } else if (SchemaValidator.isIntentUrl(schema)) {
                handleRewardUri(context, schema, callback);
            }
        }
    }

    /**
     * callback.onSuccess gets null data and runs when the opened view reports exposure, so it can
     * come after this method returns, or not at all if the view is never exposed.
     */
    private void openRewardSchema(Context context, String schema, final IGoRewardCallback callback) {
        IViewExposedListener syncListener = new IViewExposedListener() {
            @Override
            public final void onExpose(@NotNull IExposeView exposeView) {
                callback.onSuccess(null, exposeView);
            }
        };
        RewardUtils.openUrlWithListener(context, schema, syncListener);

        // The do_task_api event is reported as soon as the open is requested, whether or not the
        // page is exposed later.
        Pair<String, String> params = new Pair<>("schema", schema);
        EventReporter.reportEvent("do_task_api", params);
    }

    private static void handleRewardUri(Context context, String schema, IGoRewardCallback callback) {
        Uri uri = Uri.parse(schema);
        String taskKey = uri.getQueryParameter("task_key");
        String host = uri.getHost();
        switch (host) {
            case "start_reward_video": {
                String ritId = uri.getQueryParameter("rit_id");
                RewardVideoManager.INSTANCE.startRewardVideo(context, taskKey, ritId, callback);
                break;
            }
            case "get_reward": {
                // get_reward needs a task key, and only sign_in and treasure have handlers; with
                // any other key no handler runs and callback is not called.
                if (taskKey == null || taskKey.isEmpty()) {
                    break;
                }
                if (taskKey.equals("sign_in")) {
                    SigninHelper.INSTANCE.signinDonePre(context, schema, callback);
                } else if (taskKey.equals("treasure")) {
                    TreasureManager.INSTANCE.goRewardTreasure(context, schema, callback);
                }
                break;
            }
            default: break;
        }

        // Reported for every non-empty task key, including keys or hosts that no branch handled.
        if (!TextUtils.isEmpty(taskKey)) {
            Pair<String, String> params = new Pair<>("task_name", taskKey);
            EventReporter.reportEvent("do_task_api", params);
        }
    }

    /**
     * The invite code upload runs only on login, while the red dot refresh event, when enabled, is
     * sent on both login and logout.
     */
    public static void onLoginStateChanged(boolean login) {
        if (login) {
            InviteCodeManager.getInstance().uploadInviteCode(null, true);
        }
        if (LuckyCatConfigManager.getInstance().isRedDotEnabled()) {
            RedDotManager.getInstance().sendEvent("onAccountRefresh");
        }
    }

    /**
     * The flag is written only after flushToCache returns, so the upgrade runs on each init until
     * it has succeeded once and is skipped after that.
     */
    private static void upgradeHistoryData() {
        boolean hadUpgrade = KeyValueStore.getDefaultInstance().getBoolean("key_had_upgrade_history_data", Boolean.FALSE);
        if (hadUpgrade) {
            return;
        }
        SettingsCache.getInstance().flushToCache();
        KeyValueStore.getDefaultInstance().putBoolean("key_had_upgrade_history_data", true);
    }

    public static void queryReward(final String sceneCode, JSONObject extra, final IGetRewardCallback callback) {
        TaskExecutor.execute(new GetRewardRequest(sceneCode, extra, callback));
    }

    public final void requestReward(String method, JSONObject extra, boolean isShowToast, boolean syncUser, Map<String, String> customCookies, final IGetRewardCallback callback) {
        // Wraps callback so that a toast is shown before forwarding: on success only if the
        // response parses to toast content, on failure always, with msg.
        IGetRewardCallback rewardCallback = new IGetRewardCallback() {

            @Override
            public final void onSuccess(JSONObject jsonObject) {
                ToastContent toastContent = RewardUtils.parseToastContent(jsonObject);
                if (toastContent != null) {
                    LuckyCatConfigManager.getInstance().showLuckyCatToast(LuckyCatConfigManager.getInstance().application, toastContent);
                }
                callback.onSuccess(jsonObject);
            }

            @Override
            public final void onFailed(int code, String msg) {
                LuckyCatConfigManager.getInstance().showToast(LuckyCatConfigManager.getInstance().application, msg);
                callback.onFailed(code, msg);
            }
        };
        RewardRequest request = new RewardRequest(method, extra, syncUser, customCookies, rewardCallback);
        TaskExecutor.execute(request);
    }

    public static void requestNetwork(final String path, final IRequestNetworkCallback callback) {
        TaskExecutor.execute(new GetTaskListRequest(path, callback));
    }

    private static boolean isDebug() {
        return LuckyCatConfigManager.getInstance().boe;
    }

    /**
     * initialized turns true at the end of initSdk, before the device id step, so true here does
     * not mean onDeviceIdUpdate has finished; isReady returns the same flag.
     */
    public final boolean isInitialized() {
        return initialized;
    }

    public final void setInitCallback(ISdkInitCallback callback) {
        this.initCallback = callback;
    }

    public static void queryUserInfo(IGetUserInfoCallback callback) {
        TaskExecutor.execute(new GetUserInfoRequest(callback));
    }

    public static void requestGet(String path, IRequestNetworkCallback callback) {
        TaskExecutor.execute(new NetworkGetRequest(path, callback));
    }

    public static void requestNetworkFlagged(String path, IRequestNetworkCallback callback, boolean flagged) {
        TaskExecutor.execute(new NetworkGetRequest(path, callback, flagged));
    }

    public static void requestPost(String path, JSONObject postBody, IRequestNetworkCallback callback) {
        TaskExecutor.execute(new NetworkPostRequest(path, postBody, callback));
    }

    public static void requestPostFlagged(String path, JSONObject postBody, IRequestNetworkCallback callback, boolean flagged) {
        TaskExecutor.execute(new NetworkPostRequest(path, postBody, callback, flagged));
    }

    public static void setDebugMode(boolean debug) {
        InviteCodeManager.getInstance().enabled = debug;
    }

    public final boolean isReady() {
        return this.initialized;
    }

    public static final class InstanceHolder {
        /**
         * Created eagerly when InstanceHolder is first loaded, which the first getInstance call
         * triggers.
         */
        private static LuckyCatSdk INSTANCE = new LuckyCatSdk();

        private InstanceHolder() {
        }

        public static LuckyCatSdk getInstance() {
            return INSTANCE;
        }
    }
}
