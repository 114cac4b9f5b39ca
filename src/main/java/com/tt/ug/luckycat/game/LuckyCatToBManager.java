/*
 * A single shared manager that connects the LuckyCat SDK, the account service, the image loader,
 * the pendant view and config polling during init, and then serves the app's reward, wallet, task,
 * invite and withdraw calls. It keeps the application context, the wrapped account config, the
 * image loader and a ready flag; `init` must run first, and it sets ready only after every setup
 * step has finished. Instance methods check ready and fail early until then, while the static
 * request methods skip that check. Both kinds wrap their arguments in a request object and hand it
 * to RequestExecutor, or they forward the call to LuckyCatSDK.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ug.product.depend.account.api.IAccountConfig;
import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginType;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatImageLoader;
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

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public final class LuckyCatToBManager {

    private static final String TAG = "LuckyCatToBManager";

    /**
     * Set in init from the application context and null before that; MockUtils reads this field
     * directly.
     */
    public Context context;

    public Application application;

    private static String ACCOUNT_SERVICE_CLASS_NAME = "com.bytedance.ug.product.depend.account.impl.AccountServiceImpl";

    /**
     * Null until initAccountService runs; after that it always holds an AccountConfigProxy, even
     * when the wrapped service is the reflective fallback.
     */
    public IAccountConfig accountConfig = null;

    /**
     * Stays null when the config supplies no loader, and loadImage then shows the placeholder
     * instead of loading the url.
     */
    public ILuckyCatImageLoader imageLoader = null;

    /**
     * Volatile so that threads calling the guarded methods see the flip made at the end of init;
     * while false, guarded calls fail with code -4 and needLogin returns true.
     */
    public volatile boolean ready;
    boolean hasInitialized ;

    StringBuilder debugBuffer=new StringBuilder();

    private LuckyCatToBManager() {
    }



    /**
     * The holder idiom creates the instance when InstanceHolder is first loaded, and JVM class
     * initialisation makes that creation happen once across threads.
     */
    public static LuckyCatToBManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        private static LuckyCatToBManager INSTANCE = new LuckyCatToBManager();

        private InstanceHolder()
        {
        }

    }
    int titleTapCount=0;

    public final void init(Application application, LuckyCatToBConfig config) {
        this.application = application;
        this.context = application.getApplicationContext();
        // The config manager is initialised first because the device and install ids passed to
        // onDeviceRegistered at the end of init are read back from it.
        LuckyCatToBConfigManager.getInstance().init(application, config);
        StageTracker.mark("start");
        StageTracker.mark("share");
        // initAccountDepend reads the accountConfig field that initAccountService sets, so these
        // two calls must stay in this order; swapped, the field would still be null and the
        // account depend would be skipped.
        initAccountService(config);
        initAccountDepend();
        initImageLoader(config);
        StageTracker.mark("account");
        initLuckyCatSdk(config);

        FeatureSwitch.init(application);
        DealHunterManager.asyncRefresh();
        initPendantView();
        StageTracker.mark("polaris");
        ConfigUpdateManager.SingletonHolder.getInstance().startPolling();
        // Set only after all SDK, pendant and polling setup, so a guarded call that arrives
        // mid-init is rejected rather than run against half-built state.
        ready=true;
        // Called after ready is set, so the ready check inside passes and the stored device id
        // reaches ConfigUpdateManager.
        onDeviceRegistered(LuckyCatToBConfigManager.getInstance().getDeviceId(),LuckyCatToBConfigManager.getInstance().getInstallId());
        StageTracker.mark("end");
    }


    private void initImageLoader(LuckyCatToBConfig config) {
        imageLoader = config.getLuckyCatImageLoader();
    }

    /**
     * The placeholder is used only when there is no loader; with a loader it is not passed on.
     */
    public final void loadImage(String url, ImageView imageView, Drawable placeholder) {
        if (imageLoader != null) {
            imageLoader.loadImage(url, imageView);
        } else {
            imageView.setImageDrawable(placeholder);
        }
    }

    /**
     * 初始化账号管理
     * 1. sdk内部封装的账号管理实现
     * 2. 外部指定账号管理实现
     */
    private void initAccountService(LuckyCatToBConfig config) {
        Logger.debug("pangrowth-luckycat", "init account service");
        IAccountConfig service=null;
        if(config!=null){
            service=config.getAccountService();
        }
        // Whether the service comes from the config or from createAccountConfig, it is wrapped in
        // AccountConfigProxy, so a null config or a missing service still leaves a non-null
        // accountConfig.
        if (service != null) {
            Logger.debug("pangrowth-luckycat", "service is not null");
            accountConfig = new AccountConfigProxy(service);
        } else {
            IAccountConfig iAccountConfig = createAccountConfig();
            accountConfig = new AccountConfigProxy(iAccountConfig);
        }
    }

    /**
     * Looks up the account implementation class by name and calls its static no-argument inst
     * method. A result that is not an IAccountConfig, or any Throwable such as the class being
     * absent, falls through to the dynamic proxy.
     */
    public IAccountConfig createAccountConfig() {
        try {
            Object object = Class.forName(ACCOUNT_SERVICE_CLASS_NAME).getDeclaredMethod("inst", new Class[0]).invoke(null, new Object[0]);
            if (object instanceof IAccountConfig) {
                return (IAccountConfig)object;
            }
        } catch (Throwable throwable) {
            Logger.debug("LuckyCatToBManager", throwable.getMessage(), throwable);
        }
        // Fallback: a proxy that answers every call with an empty default value
        Object object = Proxy.newProxyInstance(IAccountConfig.class.getClassLoader(), new Class[] { IAccountConfig.class }, new InvocationHandler() {
            @Override
            public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (String.class == method.getReturnType()) {
                    return "";
                }
                if (Integer.class == method.getReturnType())
                    return Integer.valueOf(0);
                if (int.class == method.getReturnType())
                    return Integer.valueOf(0);
                if (Boolean.class == method.getReturnType())
                    return Boolean.valueOf(false);
                if (boolean.class == method.getReturnType())
                    return Boolean.valueOf(false);
                // Other return types, including void and object types, get null, so a caller
                // expecting an object from the fallback must handle null.
                return null;
            }
        });
        if (object instanceof IAccountConfig)
            return (IAccountConfig)object;
        return null;
    }

    /**
     * 初始化luckycat sdk
     */
    private void initLuckyCatSdk(LuckyCatToBConfig config) {
        // Each SDK config slot gets a fresh adapter from this package; only the webview flags, the
        // common ad config and the debug flag come from the passed config. Unlike
        // initAccountService, this method dereferences config and its webview config, so both must
        // be non-null.
        LuckyCatConfig.Builder builder = new LuckyCatConfig.Builder();
        builder.setNetworkConfig(new NetworkConfig());
        builder.setAccountConfig(new AccountConfig());
        builder.setUIConfig(new UiConfig());
        builder.setAppConfig(new AppConfig());
        builder.setADConfig(new AdConfig());
        builder.setPermissionConfig(new PermissionConfig());
        builder.setRedDotConfig(new RedDotConfig());
        builder.setAuthConfig(new AuthConfig());
        builder.setEventConfig(new EventConfig());
        builder.setShareConfig(new ShareConfig());
        builder.setJsBridgeConfig(new JsBridgeConfig());
        builder.setWebviewConfig(new WebviewConfig(config.getWebviewConfig().isTTwebview(), config
                .getWebviewConfig().isNeedPrecreate()));
        builder.setLuckyCatCommonAdConfig(config.getLuckyCatCommonAdConfig());
        builder.setDebug(config.isDebug());
        LuckyCatConfig luckyCatConfig = builder.build();
        LuckyCatSDK.init(application, luckyCatConfig);
    }

    private void initPendantView() {
        // The debug flag is set to true here rather than read from the config.
        PendantViewConfig pendantViewConfig = new PendantViewConfig.Builder().setAccountConfig(new PendantAccountConfig()).setEventConfig(new PendantEventConfig()).setNetworkConfig(new LuckyCatHttpClient()).setExtraConfig(new PendantExtraConfig()).setIsDebug(true).build();
        PendantViewSDK.init(this.context, pendantViewConfig);
    }

    /**
     * Counts as a new user when the last update is within 10000 ms of the first install, in either
     * direction. For example, an install at 1000 and an update at 5000 differ by 4000, which is
     * less than 10000, so the result is true. A null context or any lookup failure gives false.
     */
    private static boolean isNewUser(Context context) {
        if (context == null) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            Logger.debug("LuckyCatToBManager", firstInstallTime + " last update time :" + lastUpdateTime);
            boolean newUser = true;
            if (Math.abs(lastUpdateTime - firstInstallTime) >= 10000L)
                newUser = false;
            Logger.debug("LuckyCatToBManager", "is new user : " + newUser);
            return newUser;
        } catch (Throwable throwable) {
            Logger.debug("LuckyCatToBManager", throwable.getMessage(), throwable);
            return false;
        }
    }




    private void initAccountDepend() {


        // getInstance returns this same singleton, so this reads the field just set by
        // initAccountService.
        IAccountConfig accountConfig=LuckyCatToBManager.getInstance().accountConfig;

        if(accountConfig!=null) {

            // The account depend is attached before init(context), so the account service already
            // has it when it initialises.
            accountConfig.setAccountDepend(new AccountDependImpl());
            accountConfig.init(context);
        }

    }





    /**
     * The ids are kept at once; the rest is ignored until init finishes, and init then replays it
     * with the stored ids. Only the device id is forwarded to the config update.
     */
    public final void onDeviceRegistered(String deviceId,String installId) {
        // Kept before the ready check, so ids given before init are the ones init replays.
        LuckyCatToBConfigManager.getInstance().onConfigUpdate(deviceId, installId);
        if(!ready){
            return;
        }
        Logger.debug("luckycat","LuckyCatManager onConfigUpdate from did register");
        ConfigUpdateManager.SingletonHolder.getInstance().onConfigUpdate(deviceId);
    }


    /**
     * Returns true before init whatever the real login state is; isLoginValid below always returns
     * the opposite value.
     */
    public final boolean needLogin(){
       if(!ready){
           return true;
       }
      return  !LuckyCatToBConfigManager.getInstance().isLogin();
    }

    public final boolean isLoginValid(){
        if(ready&&LuckyCatToBConfigManager.getInstance().isLogin()){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Before init, the not-initialised call is reported under this method's name and the callback,
     * if non-null, gets -4 with an empty message; getTaskReward and consumeTask follow the same
     * pattern.
     */
    public final void getWalletInfo(MoneyType moneyType,
                                    IGetWalletInfoCallback callback) {
        if(!ready){
            StageTracker.reportNotInitialized("getWalletInfo");
            if (callback != null) {
                callback.onFailed(-4, "");
            }
        }else{
            MoneyInfoRequest task=new MoneyInfoRequest(moneyType,callback);
            RequestExecutor.execute(task);
        }
    }



    /**
     * Shows a dialog whose title lists the device id and user id from the config manager. Tapping
     * the title goes to DebugTitleTapListener, and the positive button hands the same text to
     * CopyDebugInfoListener. The negative button has no listener and only closes the dialog. Like
     * any AlertDialog, it needs a live activity and the UI thread.
     */
    public final void showDebugInfo(Activity activity){
        StringBuilder builder = new StringBuilder();
        builder.append("招财猫");
        builder.append("\n");
        builder.append("\n");
        builder.append("did: " + LuckyCatToBConfigManager.getInstance().getDeviceId());
        builder.append("\n");
        builder.append("uid: " + LuckyCatToBConfigManager.getInstance().getUserId());
        builder.append("\n");

        final String info = builder.toString();
        TextView titleView=new TextView(activity);
        titleView.setText(info);
        titleView.setPadding(30,50,30,30);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        titleView.setOnClickListener(new DebugTitleTapListener(this,activity));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setCustomTitle(titleView);
        final CopyDebugInfoListener copyListener=new CopyDebugInfoListener(this,activity,info);
        dialogBuilder.setPositiveButton("复制",copyListener);
        dialogBuilder.setNegativeButton("取消", null);
        dialogBuilder.create().show();
    }

    /**
     * Does nothing, and never calls back, when accountConfig is null or the context is not an
     * Activity. Otherwise the callback is wrapped together with the LoginHelper instance before it
     * is passed to the account service.
     */
    public static void login(Context context, LoginType loginType, ILoginCallback callback) {
        LoginHelper loginHelper = LoginHelper.getInstance();
        IAccountConfig accountConfig = getInstance().accountConfig;
        switch (loginType) {
            case WECHAT:
                accountConfig = getInstance().accountConfig;
                break;
            default:
                break;
        }
        if (accountConfig != null && context instanceof Activity) {
            accountConfig.login((Activity) context, loginType, "", new LoginCallbackWrapper(loginHelper, callback));
        }
    }




    /**
     * The static request methods from here on do not check ready. Each one builds its request
     * object from the arguments and passes it straight to RequestExecutor.
     */
    public static void getProfitInfoList(ProfitType profitType, int pageSize, String cursor, IGetProfitInfoListCallback callback) {
        GetProfitInfoListRequest task=new GetProfitInfoListRequest(profitType,pageSize,cursor,callback);
        RequestExecutor.execute(task);
    }

    public static void getWithdrawInfoList(int pageSize, String cursor, IGetWithdrawInfoListCallback callback) {
        WithdrawInfoListRequest task=new WithdrawInfoListRequest(pageSize,cursor,callback);
        RequestExecutor.execute(task);
    }


    public static void getWithdrawPageList(IGetWithdrawPageListCallback callback) {
        WithdrawPageListRequest task=new WithdrawPageListRequest(callback);
        RequestExecutor.execute(task);
    }



    public static void getWithdrawInfo(String recordId, IGetWithdrawInfoCallback callback) {
        WithdrawInfoRequest task=new WithdrawInfoRequest(recordId,callback);
        RequestExecutor.execute(task);
    }

    public static void withdraw(WithdrawParams params, IWithdrawCallback callback) {
        WithdrawRequest task=new WithdrawRequest(params,callback);
        RequestExecutor.execute(task);
    }

    public static void requestId(IRequestIdCallback callback) {
        GetRequestIdRequest task=new GetRequestIdRequest(callback);
        RequestExecutor.execute(task);
    }

    public final void getTaskReward(RewardTask rewardTask, IGetRewardTaskCallback callback) {
        if(!ready){
            StageTracker.reportNotInitialized("getTaskReward");
            if (callback != null) {
                callback.onFailed(-4, "");
            }
        }else{
            SubmitRewardTaskRequest task=new SubmitRewardTaskRequest(rewardTask,callback);
            RequestExecutor.execute(task);
        }

    }

    public static void queryTask(QueryTaskParams params, IQueyTaskCallback callback) {
        QueryTaskRunnable task=new QueryTaskRunnable(params,callback);
        RequestExecutor.execute(task);
    }

    public final void consumeTask(ConsumeTask consumeTask, IConsumeTaskCallback callback) {
        if(!ready){
            StageTracker.reportNotInitialized("consumeTask");
            if (callback != null) {
                callback.onFailed(-4, "");
            }
        }else{

            ConsumeTaskRequest task=new ConsumeTaskRequest(consumeTask,callback);
            RequestExecutor.execute(task);
        }

    }

    public static void getInviteCode(IGetInviteCodeCallback callback) {
        GetInviteCodeRequest task=new GetInviteCodeRequest(callback);
        RequestExecutor.execute(task);
    }

    public static void postInviteCode(String inviteCode, IPostInviteCodeCallback callback) {
        InviteCodeTask task=new InviteCodeTask(inviteCode,callback);
        RequestExecutor.execute(task);
    }

    public static void getFriendList(int countPerPage, String cursor, IGetFriendListCallback callback) {
        GetFriendListRequest task=new GetFriendListRequest(countPerPage,cursor,callback);
        RequestExecutor.execute(task);
    }



    /**
     * Null before init; after init it is the proxy wrapper, not the raw service.
     */
    public final IAccountConfig getAccountConfig(){
        return accountConfig;
    }


    public final Context getContext(){
        return context;
    }

    public static ITaskTabFragment getTaskTabFragment(){

        return LuckyCatSDK.getTaskTabFragment();
    }

    public static boolean isLuckyCatSchema(String schema){
        return LuckyCatSDK.isLuckyCatSchema(schema);
    }

    public static boolean openSchema(Context context, String schema){
        return LuckyCatSDK.openSchema(context, schema);
    }

    public static boolean openSchemaModel(Context context, SchemaModel schemaModel){
        return LuckyCatSDK.openSchema(context, schemaModel);
    }

    public static void onAccountRefresh(boolean isSuccess){
        LuckyCatSDK.onAccountRefresh(isSuccess);
    }

    public static void onAccountRefreshIsNewUser(boolean isNewUser){
        LuckyCatSDK.onAccountRefreshIsNewUser(isNewUser);
    }

    public static void getReward(String sceneCode, JSONObject extra, IGetRewardCallback callback){
        LuckyCatSDK.getReward(sceneCode, extra, callback);
    }

    /**
     * A null callback means no request is made at all; otherwise the SDK performs a GET on the
     * progress bar URL, and ProgressBarConfigRequestCallback adapts the result for the caller.
     */
    public static void getProgressBarConfig(ILuckyCatToBProgressBarConfigCallback callback){
        if (callback != null
                ) {
            LuckyCatSDK.executeGetByUrl(ApiUrls.processBarUrl, new ProgressBarConfigRequestCallback(callback));
        }
    }

    private static void doNothing() {

    }
    public static void  noOp(){

    }
}
