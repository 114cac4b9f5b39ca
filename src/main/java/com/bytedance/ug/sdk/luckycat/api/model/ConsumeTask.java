package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 消费任务，由宿主填写，字段与 RewardTask 相同。id、业务字段和扩展字段为空时不上传
 */
public class ConsumeTask {
    private String mId;
    private String mTaskKey;
    private String mTaskCategory;
    private RewardMoney mRewardMoney;
    private String mProfitDesc;
    private String mBizData;
    private String mExtra;

    /**
     * 请求id，用于服务端去重，可由 getRequestId 获得
     */
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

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
     * 要扣除的金额和货币类型，不能为空
     */
    public RewardMoney getRewardMoney() {
        return mRewardMoney;
    }

    public void setRewardMoney(RewardMoney rewardMoney) {
        mRewardMoney = rewardMoney;
    }

    /**
     * 收益记录里展示的描述
     */
    public String getProfitDesc() {
        return mProfitDesc;
    }

    public void setProfitDesc(String profitDesc) {
        mProfitDesc = profitDesc;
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
