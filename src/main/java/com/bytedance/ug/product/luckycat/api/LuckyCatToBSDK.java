/*
 * Static entry points for the host app: most methods fetch the LuckyCatToBManager singleton and
 * forward their arguments to it unchanged. Two calls check the manager's ready flag first,
 * getWalletInfo and getTaskReward; when it passes they wrap the call in a request object for
 * RequestExecutor, and when it fails their callback gets code -4. The other calls forward without
 * checking readiness here, so init should run before any of them. LuckyCatToBConfigManager
 * supplies the login state, the device and user ids for the debug dialog, and app-log reporting.
 * The gold-pendant flag comes straight from FeatureSwitch.
 */
package com.bytedance.ug.product.luckycat.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.bytedance.ug.product.depend.account.api.IAccountConfig;
import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginType;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfig;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.IConsumeTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetFriendListCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetInviteCodeCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetProfitInfoListCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWalletInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWithdrawInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWithdrawInfoListCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetWithdrawPageListCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ILuckyCatToBProgressBarConfigCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IPostInviteCodeCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IQueyTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestIdCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IWithdrawCallback;
import com.bytedance.ug.sdk.luckycat.api.config.LuckyCatConfig;
import com.bytedance.ug.sdk.luckycat.api.model.ConsumeTask;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;
import com.bytedance.ug.sdk.luckycat.api.model.ProfitType;
import com.bytedance.ug.sdk.luckycat.api.model.QueryTaskParams;
import com.bytedance.ug.sdk.luckycat.api.model.RewardTask;
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel;
import com.bytedance.ug.sdk.luckycat.api.model.WithdrawParams;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.bytedance.ug.sdk.pandant.view.PendantViewSDK;
import com.bytedance.ug.sdk.pandant.view.model.PendantViewConfig;
import com.tt.ug.luckycat.game.AccountConfig;
import com.tt.ug.luckycat.game.AccountConfigProxy;
import com.tt.ug.luckycat.game.AccountDependImpl;
import com.tt.ug.luckycat.game.DebugTitleTapListener;
import com.tt.ug.luckycat.game.AdConfig;
import com.tt.ug.luckycat.game.AppConfig;
import com.tt.ug.luckycat.game.AuthConfig;
import com.tt.ug.luckycat.game.ConfigUpdateManager;
import com.tt.ug.luckycat.game.CopyDebugInfoListener;
import com.tt.ug.luckycat.game.EventConfig;
import com.tt.ug.luckycat.game.FeatureSwitch;
import com.tt.ug.luckycat.game.JsBridgeConfig;
import com.tt.ug.luckycat.game.Logger;
import com.tt.ug.luckycat.game.LuckyCatToBManager;
import com.tt.ug.luckycat.game.RequestExecutor;
import com.tt.ug.luckycat.game.MoneyInfoRequest;
import com.tt.ug.luckycat.game.NetworkConfig;
import com.tt.ug.luckycat.game.PendantAccountConfig;
import com.tt.ug.luckycat.game.PendantEventConfig;
import com.tt.ug.luckycat.game.PendantExtraConfig;
import com.tt.ug.luckycat.game.LuckyCatHttpClient;
import com.tt.ug.luckycat.game.PermissionConfig;
import com.tt.ug.luckycat.game.RedDotConfig;
import com.tt.ug.luckycat.game.ShareConfig;
import com.tt.ug.luckycat.game.StageTracker;
import com.tt.ug.luckycat.game.SubmitRewardTaskRequest;
import com.tt.ug.luckycat.game.UiConfig;
import com.tt.ug.luckycat.game.WebviewConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc luckycat对外接口类
 */

public class LuckyCatToBSDK {

    /**
     * 初始化 luckycat
    * */
    public static void init(Application application, LuckyCatToBConfig config) {
        // The steps, in their order, are LuckyCatToBManager.init's. Any failure is logged,
        // reported as the app-log event "luckycat_sdk_init_error", then rethrown, so the caller
        // still sees it.
        try {
            // The manager's start is the full one: it also fetches the init/reward settings.
            LuckyCatToBManager.getInstance().init(application, config);
        } catch (Throwable throwable) {
            // The throwable itself is passed so its stack trace is logged; getMessage may be null
            // for exceptions built without a message.
            Logger.error("pangrowth-luckycat", throwable.getMessage(), throwable);
            // Throwable.toString gives the class name followed by any message, so the event still
            // names the exception type when the message is null.
            String error = throwable.toString();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("error", error);
            } catch (JSONException e) {
                // If put fails, the trace is printed and the event below is still sent, only
                // without the error field.
                e.printStackTrace();
            }
            // The failure is reported before rethrowing, so it reaches the app log even though the
            // caller's init is aborted.
            LuckyCatToBConfigManager.getInstance().onAppLogEvent("luckycat_sdk_init_error", jsonObject);
            // Rethrowing the same object keeps its original stack trace for the caller.
            throw throwable;
        }

    }


    public static void openLuckCatProjectMode(Activity activity) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
    }

    /**
     * Although the name speaks of a config update, the only effects are a debug log and passing
     * did and iid unchanged to the manager's onDeviceRegistered.
     */
    public static void onConfigUpdate(String did, String iid) {
        Logger.debug("luckycat", "LuckyCatSDK onConfigUpdate call");
        LuckyCatToBManager.getInstance().onDeviceRegistered(did, iid);
    }

    /**
     * 活动是否处于休眠状态
     */
    public static boolean isLuckyCatSleep() {
        // Sleep is the default state; only the combination of a ready manager and a logged-in user
        // wakes it.
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // For example, ready but not logged in gives true, and logged in before init has finished
        // also gives true.
        if (instance.ready && LuckyCatToBConfigManager.getInstance().isLogin()) {
            return false;
        }
        return true;
    }

    /**
     * 活动是否处于唤醒状态
     */
    public static boolean isLuckyCatWake() {
        // Defined as the exact negation, so wake and sleep can never disagree for the same state.
        return !isLuckyCatSleep();
    }

    /**
     * 获取钱包信息
     */
    public static void getWalletInfo(MoneyType moneyType, IGetWalletInfoCallback walletInfoCallback) {
        // Not ready means the failure is recorded under "getWalletInfo" and the callback gets code
        // -4 with an empty message. A null callback is allowed. When ready, the request is handed
        // to RequestExecutor.
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        if (!instance.ready) {
            StageTracker.reportNotInitialized("getWalletInfo");
            if (walletInfoCallback != null) {
                walletInfoCallback.onFailed(-4, "");
            }
            return;
        }
        // The money type and callback go into the request object; this method returns as soon as
        // it has handed the request to the executor.
        RequestExecutor.execute(new MoneyInfoRequest(moneyType, walletInfoCallback));
    }

    /**
     * Debug dialog with the device id and user id. The copy button receives the same text that is
     * shown, and a tap on the title is handled by DebugTitleTapListener. The AlertDialog is built
     * on the given Activity.
     */
    public static void showLuckyCatInfoDialog(Activity activity) {
        LuckyCatToBManager manager = LuckyCatToBManager.getInstance();
        StringBuilder sb = new StringBuilder();
        // The heading line is followed by an empty line, then one line each for did and uid, every
        // line ending in a newline.
        sb.append("招财猫").append("\n");
        sb.append("\n");
        sb.append("did: " + LuckyCatToBConfigManager.getInstance().getDeviceId()).append("\n");
        sb.append("uid: " + LuckyCatToBConfigManager.getInstance().getUserId()).append("\n");
        final String info = sb.toString();
        TextView textView = new TextView(activity);
        textView.setText(info);
        // setPadding takes raw pixels, not dp, so the title spacing looks different on screens of
        // different density.
        textView.setPadding(30, 50, 30, 30);
        textView.setGravity(Gravity.CENTER);
        // The listener gets both the manager and the activity, so a tap on the title can act on
        // either.
        textView.setOnClickListener(new DebugTitleTapListener(manager, activity));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCustomTitle(textView);
        final CopyDebugInfoListener copyDebugInfoListener = new CopyDebugInfoListener(manager, activity, info);
        // A null listener on the cancel button means a tap there only dismisses the dialog. The
        // dialog is created and shown at once, so the activity must still be able to show windows.
        builder.setPositiveButton("复制", copyDebugInfoListener).setNegativeButton("取消", null).create().show();
    }

    /**
     * 登录
     *
     * @param context       上下文
     * @param type          登录类型
     * @param loginCallback 登录回调
     */
    public static void login(Context context,
                             LoginType type,
                             ILoginCallback loginCallback) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // Login is forwarded with no ready check here; any readiness handling is up to the
        // manager.
        instance.login(context, type, loginCallback);
    }

    /**
     * 获取收益信息列表
     *
     * @param type     流水类型
     * @param pageSize 每页包含的记录数
     * @param cursor   加载下一页所需的游标
     * @param callback 回调，在这里获取请求结果与加载下一页所需的游标
     */
    public static void getProfitInfoList(ProfitType type, int pageSize, String cursor, IGetProfitInfoListCallback callback) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // For paging, pass the cursor delivered by the previous callback to get the next page of
        // pageSize records; no ready check is made here.
        instance.getProfitInfoList(type, pageSize, cursor, callback);
    }

    /**
     * 获取提现列表
     *
     * @param pageSize 每页包含的记录数
     * @param cursor   加载下一页所需的游标
     * @param callback 回调，在这里获取请求结果与加载下一页所需的游标
     */
    public static void getWithdrawInfoList(int pageSize, String cursor, IGetWithdrawInfoListCallback callback) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // Follows the same cursor paging as getProfitInfoList and likewise forwards without a
        // ready check.
        instance.getWithdrawInfoList(pageSize, cursor, callback);
    }

    /**
     * 获取提现页面数据
     *
     * @param callback 回调，在这里获取请求结果
     */
    public static void getWithdrawPageData(IGetWithdrawPageListCallback callback) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // The public name says page data, but the manager method called is getWithdrawPageList,
        // with the callback passed through.
        instance.getWithdrawPageList(callback);
    }

    /**
     * 获取提现信息
     *
     * @param taskCategory 任务类型
     * @param callback     回调，在这里获取结果
     */
    public static void getWithdrawInfo(String taskCategory, IGetWithdrawInfoCallback callback) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // taskCategory is passed through as given; this method does no validation.
        instance.getWithdrawInfo(taskCategory, callback);
    }

    /**
     * 提现接口
     *
     * @param param    提现参数
     * @param callback 回调，在这里获取结果
     */
    public static void withdraw(WithdrawParams param, IWithdrawCallback callback) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // The withdrawal parameters go to the manager unchanged and the outcome comes back through
        // the callback.
        instance.withdraw(param, callback);
    }

    /**
     * 获取requestId
     *
     * @param callback 回调
     */
    public static void getRequestId(IRequestIdCallback callback) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // The manager's requestId method does the work; the result arrives only through the
        // callback.
        instance.requestId(callback);
    }

    /**
     * 查询任务奖励
     *
     * @param queryTaskParams 任务参数
     * @param callback        回调
     */
    public static void queryTaskReward(QueryTaskParams queryTaskParams, IQueyTaskCallback callback) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // Forwards to the manager's queryTask, which is a different name from this public one.
        instance.queryTask(queryTaskParams, callback);
    }

    /**
     * 领取任务奖励
     *
     * @param rewardTask 任务信息
     * @param callback   回调
     */
    public static void getTaskReward(RewardTask rewardTask, IGetRewardTaskCallback callback) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // Uses the same guard as getWalletInfo: the failure is recorded under "getTaskReward" and
        // a non-null callback gets -4 with an empty message.
        if (!instance.ready) {
            StageTracker.reportNotInitialized("getTaskReward");
            if (callback != null) {
                callback.onFailed(-4, "");
            }
            return;
        }
        // Submission is wrapped in a request object for the executor rather than forwarded to the
        // manager like the neighbouring calls.
        RequestExecutor.execute(new SubmitRewardTaskRequest(rewardTask, callback));
    }

    /**
     * 消费奖励
     *
     * @param consumeTask 任务信息
     * @param callback    回调
     */
    public static void consumeReward(ConsumeTask consumeTask, IConsumeTaskCallback callback) {
        // An alias: consumeReward and consumeTask both end in the manager's consumeTask, so they
        // behave the same.
        consumeTask(consumeTask, callback);
    }

    /**
     * 获取邀请码信息
     */
    public static void getInviteCode(IGetInviteCodeCallback callback) {
        LuckyCatToBManager manager = LuckyCatToBManager.getInstance();
        // Reads the invite code through the manager; there is no ready check on this path.
        manager.getInviteCode(callback);
    }

    /**
     * 提交邀请码
     */
    public static void postInviteCode(String inviteCode, IPostInviteCodeCallback callback) {
        LuckyCatToBManager manager = LuckyCatToBManager.getInstance();
        // The code string is passed through unchanged; any empty or null code is left for the
        // manager to handle.
        manager.postInviteCode(inviteCode, callback);
    }

    /**
     * 获取好友列表
     */
    public static void getFriendList(int countPerPage, String cursor, IGetFriendListCallback callback) {
        LuckyCatToBManager manager = LuckyCatToBManager.getInstance();
        // Uses the same cursor paging as the other list calls, with countPerPage records requested
        // per page.
        manager.getFriendList(countPerPage, cursor, callback);
    }

    public static void consumeTask(ConsumeTask consumeTask, IConsumeTaskCallback callback) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // This is the single place that consume calls reach the manager, so any change made here
        // also affects consumeReward.
        instance.consumeTask(consumeTask, callback);
    }


    /**
     * 获取任务Tab的Fragment
     *
     * @return 任务Tab的Fragment
     */
    public static ITaskTabFragment getTaskTabFragment() {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // Returns whatever the manager provides; nothing is cached or created in this class.
        return instance.getTaskTabFragment();
    }


    public static boolean isLuckyCatSchema(String schema) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // Only checks the schema through the manager and opens nothing; use openSchema to act on
        // it.
        return instance.isLuckyCatSchema(schema);
    }

    public static boolean openSchema(Context context, String schema) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // The string overload goes to the manager's openSchema, and the boolean result comes
        // straight from the manager.
        return instance.openSchema(context, schema);
    }

    public static boolean openSchema(Context context, SchemaModel schemaModel) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // The SchemaModel overload is routed to a separate manager method, openSchemaModel.
        return instance.openSchemaModel(context, schemaModel);
    }

    public static void onAccountRefresh(boolean isSuccess) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // Passes on whether the host's account refresh succeeded; the manager decides what
        // follows.
        instance.onAccountRefresh(isSuccess);
    }

    public static void onAccountRefreshIsNewUser(boolean isNewUser) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // Carries the new-user flag separately from the success flag of onAccountRefresh.
        instance.onAccountRefreshIsNewUser(isNewUser);
    }

    public static void getReward(String rewardSceneCode, JSONObject rewardParams, IGetRewardCallback getRewardCallback) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // The scene code and the JSON parameters reach the manager unchanged.
        instance.getReward(rewardSceneCode, rewardParams, getRewardCallback);

    }

    public static void getProgressBarConfig(ILuckyCatToBProgressBarConfigCallback callback) {
        LuckyCatToBManager instance = LuckyCatToBManager.getInstance();
        // The progress bar config is delivered only through the callback, and there is no ready
        // check on this path.
        instance.getProgressBarConfig(callback);

    }

    public static boolean getIsGoldPendant() {
        // Reads FeatureSwitch directly, without going through the manager or any ready check.
        return FeatureSwitch.INSTANCE.isGoldPendantEnabled();
    }
}
