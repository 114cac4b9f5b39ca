/*
 * Delivers the new cash-out record id string, or an error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 提现的回调，成功时返回提现记录id
 */
public interface IWithdrawCallback {
    void onSuccess(String takeCashRecordId);

    void onFailed(int errCode, String errMsg);
}
