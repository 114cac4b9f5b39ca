/*
 * Delivers withdrawal page tiers as a list, or an error.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.WithdrawPageModel;

import java.util.List;

/**
 * 提现页档位列表的回调
 */
public interface IGetWithdrawPageListCallback {
    void onSuccess(List<WithdrawPageModel> withdrawPageList);

    void onFailed(int errCode, String errMsg);
}
