/*
 * Task payout result: the transaction id and the money actually paid, or an error.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;

/**
 * 任务发奖的回调
 */
public interface IGetRewardTaskCallback {
    /**
     * @param transactionId 服务端记录的流水id
     * @param rewardMoney   实际发放的金额和货币类型
     */
    void onSuccess(String transactionId, RewardMoney rewardMoney);

    void onFailed(int errCode, String errMsg);
}
