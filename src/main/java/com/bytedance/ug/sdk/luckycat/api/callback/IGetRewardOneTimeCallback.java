/*
 * Reports current coin and cash as one CurrentRewardData, or an error.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 查询当前金币和现金的回调
 */
public interface IGetRewardOneTimeCallback {
    /**
     * CurrentRewardData is used without an import, so it resolves in this same package.
     */
    void onSuccess(CurrentRewardData data);

    void onFailed(int errCode, String errMsg);
}
