/*
 * Delivers one withdrawal record, or an error.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.WithdrawInfo;

/**
 * 单条提现记录的回调
 */
public interface IGetWithdrawInfoCallback {
    void onSuccess(WithdrawInfo withdrawInfo);

    void onFailed(int errCode, String errMsg);
}
