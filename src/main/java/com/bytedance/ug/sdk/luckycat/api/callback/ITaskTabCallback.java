/*
 * Notifies when the task tab's web view shows and when it closes.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 任务 Tab 的回调
 */
public interface ITaskTabCallback {
    void onWebViewShow();

    void onClose();
}
