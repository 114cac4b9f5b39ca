/*
 * Delivers wallet balances as a list of MoneyInfo, or an error.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.MoneyInfo;

import java.util.List;

/**
 * 钱包余额的回调，每种货币一条
 */
public interface IGetWalletInfoCallback {
    /**
     * ExampleActivity iterates this list directly, so an empty list there prints no balances.
     */
    void onSuccess(List<MoneyInfo> moneyInfoList);

    void onFailed(int errCode, String errMsg);
}
