/*
 * Reports an invite-code submission: the granted reward on success, else error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;

/**
 * 提交邀请码的回调，成功时返回发放的奖励
 */
public interface IPostInviteCodeCallback {
    void onSuccess(RewardMoney rewardMoney);

    void onFailed(int errCode, String errMsg);
}
