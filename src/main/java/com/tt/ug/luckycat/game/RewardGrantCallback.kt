package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney

/**
 * 领奖回调
 */
interface RewardGrantCallback {
    /**
     * 领取成功
     * @param data 红包奖励数据
     */
    fun onRewardGranted(data: RewardMoney)

    /**
     * 领取失败
     *
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    fun onRewardFailed(errCode: Int, errMsg: String)
}
