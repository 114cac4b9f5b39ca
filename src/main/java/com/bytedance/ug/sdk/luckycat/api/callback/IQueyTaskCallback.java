/*
 * Delivers a task reward query outcome: a RewardMoney on success, else code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;

/**
 * 查询策略任务奖励的回调，成功时返回服务端给出的奖励
 */
public interface IQueyTaskCallback {
    void onSuccess(RewardMoney rewardMoney);

    void onFailed(int errCode, String errMsg);
}
