/*
 * Two-method sink for a rewarded video run; errorMsg may be null, unlike the RewardData argument.
 */
package com.bytedance.ug.sdk.luckycat.api.callback

/**
 * 激励视频的回调。onRewardSuccess 按 [RewardData.resultCode] 报告加载、发奖、展示、点击、完成、跳过和关闭；
 * onRewardFail 的 sdkErrorCode 带广告 SDK 的状态码。
 */
interface IRewardVideoAdCallback {

    fun onRewardSuccess(rewardData: RewardData)

    fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int)
}
