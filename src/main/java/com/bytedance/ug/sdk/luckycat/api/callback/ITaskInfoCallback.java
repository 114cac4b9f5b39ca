/*
 * Delivers a task's ad slot id, or error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 查询任务广告位的回调
 */
public interface ITaskInfoCallback {
    void onSuccess(String ritId);

    void onFailed(int errCode, String errMsg);
}
