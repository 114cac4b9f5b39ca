/*
 * Static facade over LuckyCatSdk and a few managers: each public method forwards to one internal
 * call and adds no state of its own, so behaviour, threading and errors come from the delegate.
 * The private constructor blocks instantiation.
 */
package com.bytedance.ug.sdk.luckycat.api;

import android.app.Application;
import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig;
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.tt.ug.luckycat.game.AccountBindingManager;
import com.tt.ug.luckycat.game.FlagManager;
import com.tt.ug.luckycat.game.LuckyCatConfigManager;
import com.tt.ug.luckycat.game.LuckyCatSdk;

import org.json.JSONObject;

/**
 * luckycat SDK 对外接口
 */
public final class LuckyCatSDK {

    /**
     * Version string exposed to callers; nothing in this class reads it.
     */
    public static final String VERSION_NAME = "3.0.0";

    private LuckyCatSDK() {
    }

    /**
     * 初始化：注册页面生命周期监听，再初始化 SDK
     */
    public static void init(Application application, LuckyCatConfig config) {
        // Two steps: the static LuckyCatSdk.init receives only the application, and initSdk on the
        // instance then receives the config.
        LuckyCatSdk.init(application);
        LuckyCatSdk.getInstance().initSdk(application, config);
    }

    public static Context getContext() {
        return LuckyCatConfigManager.getInstance().getContext();
    }

    /**
     * 拿到设备 id 后的初始化（settings 请求、初始化回调和上报），只执行一次
     */
    public static void onDeviceIdUpdate(String deviceId) {
        // Passes the id straight through; whether a repeated call is ignored is decided inside
        // LuckyCatSdk.
        LuckyCatSdk.getInstance().onDeviceIdUpdate(deviceId);
    }

    /**
     * GET 请求，回调在主线程
     */
    public static void executeGetByUrl(String url, IRequestNetworkCallback callback) {
        LuckyCatSdk.requestGet(url, callback);
    }

    /**
     * POST 请求，body 为 json，回调在主线程
     */
    public static void executePostByUrl(String url, JSONObject body, IRequestNetworkCallback callback) {
        LuckyCatSdk.requestPost(url, body, callback);
    }

    /**
     * Delegates to isValidUrl, so the same check serves both schemas and urls.
     */
    public static boolean isLuckyCatSchema(String schema) {
        return LuckyCatSdk.isValidUrl(schema);
    }

    public static boolean openSchema(Context context, String schema) {
        return LuckyCatSdk.openSchema(context, schema);
    }

    /**
     * Overload for an already parsed SchemaModel; unlike the string form, it goes through the
     * instance rather than a static method.
     */
    public static boolean openSchema(Context context, SchemaModel schemaModel) {
        return LuckyCatSdk.getInstance().openSchemaModel(context, schemaModel);
    }

    /**
     * 去完成任务：打开任务页面，或直接执行 intent 任务（签到、宝箱、激励视频），结果通过 callback 返回
     */
    public static void goReward(Context context, SchemaModel schemaModel, IGoRewardCallback callback) {
        LuckyCatSdk.getInstance().goReward(context, schemaModel, callback);
    }

    /**
     * 查询任务（sign_in、meal、treasure、激励视频任务）的领取状态
     */
    public static void checkTaskReward(String taskKey, ICheckRewardCallback callback) {
        LuckyCatSdk.getInstance().checkTaskReward(taskKey, callback);
    }

    public static ITaskTabFragment getTaskTabFragment() {
        // Each call delegates to createTaskTabFragment; the facade keeps no reference to the
        // result.
        return LuckyCatSdk.createTaskTabFragment();
    }

    /**
     * 账号变化：登录后上传邀请码、刷新红点，并上报账号绑定
     */
    public static void onAccountRefresh(boolean isLogin) {
        // The SDK's login state is updated before the binding manager hears of the change.
        LuckyCatSdk.onLoginStateChanged(isLogin);
        AccountBindingManager.INSTANCE.onAccountRefresh(isLogin);
    }

    /**
     * 是否新用户，页面 url 带上 is_new_user
     */
    public static void onAccountRefreshIsNewUser(boolean isNewUser) {
        // Only stores the flag in FlagManager; this method sends no request.
        FlagManager.getInstance().setEnabled(isNewUser);
    }

    /**
     * 领取场景奖励：POST task/done/{sceneCode}
     */
    public static void getReward(String sceneCode, JSONObject params, IGetRewardCallback callback) {
        // Forwards the scene code, params and callback unchanged to LuckyCatSdk.queryReward.
        LuckyCatSdk.queryReward(sceneCode, params, callback);
    }
}
