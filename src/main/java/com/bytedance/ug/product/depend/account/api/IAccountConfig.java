package com.bytedance.ug.product.depend.account.api;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginType;

/**
 * 账号服务，由宿主通过 LuckyCatToBConfig 提供
 */
public interface IAccountConfig {
    /**
     * 初始化账号服务，在 setAccountDepend 之后调用
     *
     * @param context 应用上下文
     */
    void init(Context context);

    /**
     * 注入 SDK 侧的账号依赖
     *
     * @param accountDepend 账号依赖
     */
    void setAccountDepend(IAccountDepend accountDepend);

    /**
     * 是否登录
     */
    boolean isLogin();

    /**
     * 获取用户ID，未登录时为 0
     */
    long getUserId();

    /**
     * 打开登录页
     *
     * @param activity 当前页面
     */
    void startLoginActivity(Activity activity);

    /**
     * 登录
     *
     * @param activity  当前页面
     * @param loginType 登录类型
     * @param from      登录来源
     * @param callback  登录回调
     */
    void login(Activity activity, LoginType loginType, String from, ILoginCallback callback);
}
