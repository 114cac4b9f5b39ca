/*
 * Plain mutable bean with no parsing or validation; every field stays null until its setter runs.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 用户信息中的一项收入：奖励、展示文案和跳转链接
 */
public class IncomeInfo {
    private RewardMoney mRewardMoney;
    private String mText;
    private String mUrl;

    /**
     * Returns the stored instance, not a copy, so changing it changes this item.
     */
    public RewardMoney getRewardMoney() {
        return mRewardMoney;
    }

    public void setRewardMoney(RewardMoney rewardMoney) {
        mRewardMoney = rewardMoney;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
