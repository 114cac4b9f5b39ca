package com.bytedance.ug.sdk.luckycat.api.depend;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;

/**
 * 权限相关接口，需要外部注入
 */
public interface ILuckyCatPermissionConfig {
    /**
     * 是否已有权限
     */
    boolean hasPermission(Context context, String permission);

    /**
     * 在 activity 上请求权限
     */
    void requestPermissions(Activity activity, String[] permissions, IPermissionsResultCallback callback);

    /**
     * 在任务 Tab 上请求权限
     */
    void requestAllPermissions(ITaskTabFragment fragment, String[] permissions, IPermissionsResultCallback callback);

    /**
     * 任务 Tab 的权限请求结果
     */
    void onRequestAllPermissionsResult(ITaskTabFragment fragment, String[] permissions, int[] grantResults, boolean showedView);

    /**
     * activity 的权限请求结果
     */
    void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults, boolean showedView);
}
