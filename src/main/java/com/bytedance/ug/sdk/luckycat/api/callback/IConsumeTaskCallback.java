/*
 * Result of consuming a task: a transaction id with the consumed money, or an error.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;

/**
 * 消费任务的回调
 */
public interface IConsumeTaskCallback {
    /**
     * @param transactionId 服务端记录的流水id
     * @param rewardMoney   本次消费的金额和货币类型
     */
    void onSuccess(String transactionId, RewardMoney rewardMoney);

    void onFailed(int errCode, String errMsg);
}
