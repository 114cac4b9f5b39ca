/*
 * Delivers a task's check result, or a failure code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult;

/**
 * 查询任务是否可做的回调
 */
public interface ICheckRewardCallback {
    void onSuccess(CheckRewardResult result);

    /**
     * Named onFail here, unlike the onFailed used by most sibling callbacks.
     */
    void onFail(int code, String msg);
}
