/*
 * Permission request outcome: granted, or the name of a denied permission.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 权限申请结果回调，由宿主的权限实现调用
 */
public interface IPermissionsResultCallback {
    void onGranted();

    /**
     * @param permission 被拒绝的权限
     */
    void onDenied(String permission);
}
