/*
 * Plain mutable bean the host fills before a task reward query; setters store values as given,
 * with no validation, defaults or copying, and getters return them unchanged.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 查询策略任务奖励的参数，由宿主填写。广告位、业务字段和扩展字段为空时不上传
 */
public class QueryTaskParams {
    private String mTaskKey;
    private String mTaskCategory;
    /**
     * Held by reference, so changing the RewardMoney after setting it changes these params too.
     */
    private RewardMoney mOriginalRewardMoney;
    /**
     * Defaults to 0 if never set, and no relation to the original amount is checked: original 100
     * with cap 50 is stored as is.
     */
    private int mMaxRewardAmount;
    private String mStrategy;
    private String mAdRit;
    private String mBizData;
    /**
     * mAdRit, mBizData and mExtra are free-form strings passed through unchanged.
     */
    private String mExtra;

    public String getTaskKey() {
        return mTaskKey;
    }

    public void setTaskKey(String taskKey) {
        mTaskKey = taskKey;
    }

    public String getTaskCategory() {
        return mTaskCategory;
    }

    public void setTaskCategory(String taskCategory) {
        mTaskCategory = taskCategory;
    }

    /**
     * 原始奖励的金额和货币类型，不能为空
     */
    public RewardMoney getOriginalRewardMoney() {
        return mOriginalRewardMoney;
    }

    public void setOriginalRewardMoney(RewardMoney originalRewardMoney) {
        mOriginalRewardMoney = originalRewardMoney;
    }

    /**
     * 奖励上限
     */
    public int getMaxRewardAmount() {
        return mMaxRewardAmount;
    }

    public void setMaxRewardAmount(int maxRewardAmount) {
        mMaxRewardAmount = maxRewardAmount;
    }

    public String getStrategy() {
        return mStrategy;
    }

    public void setStrategy(String strategy) {
        mStrategy = strategy;
    }

    public String getAdRit() {
        return mAdRit;
    }

    public void setAdRit(String adRit) {
        mAdRit = adRit;
    }

    public String getBizData() {
        return mBizData;
    }

    public void setBizData(String bizData) {
        mBizData = bizData;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }
}
