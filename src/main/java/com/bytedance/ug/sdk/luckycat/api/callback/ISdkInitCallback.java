/*
 * Single no-argument success signal; the interface defines no failure method.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * SDK 初始化完成的回调
 */
public interface ISdkInitCallback {
    void onSuccess();
}
