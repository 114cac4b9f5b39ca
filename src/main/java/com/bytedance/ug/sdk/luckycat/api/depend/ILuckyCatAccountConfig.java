package com.bytedance.ug.sdk.luckycat.api.depend;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback;

/**
 * 账号相关接口，需要宿主实现
 */
public interface ILuckyCatAccountConfig {
    /**
     * 是否登录
     *
     * @return
     */
    boolean isLogin();

    /**
     * 获取用户ID
     *
     * @return
     */
    long getUid();

    /**
     * 登录接口，外部用于打开登录页面
     *
     * @param activity
     * @param enterFrom
     * @param enterType
     * @param iLoginCallback
     */
    void login(Activity activity, String enterFrom, String enterType, ILoginCallback iLoginCallback);
}
