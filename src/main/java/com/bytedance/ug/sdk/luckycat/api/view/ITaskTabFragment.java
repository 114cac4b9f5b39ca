package com.bytedance.ug.sdk.luckycat.api.view;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bytedance.ug.sdk.luckycat.api.callback.ITaskTabCallback;

/**
 * 任务 Tab。宿主按自己使用的 Fragment 类型取 getFragment 或 getFragment2 放进页面，
 * 并在 Tab 切换时通知可见性
 */
public interface ITaskTabFragment {
    /**
     * support 库的 Fragment
     */
    @NonNull
    Fragment getFragment();

    /**
     * 系统的 Fragment
     */
    @NonNull
    android.app.Fragment getFragment2();

    void onTabVisible();

    void onTabInvisible();

    void onTabRefresh();

    void setTaskTabCallback(ITaskTabCallback callback);
}
