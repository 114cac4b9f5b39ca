/*
 * Plain mutable bean shared by reward callbacks, income items and tasks; amount and type are 0 and
 * null until set.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 一笔奖励：金额、货币类型，以及服务端给的文案和原始数据
 */
public class RewardMoney {
    /**
     * The int amount carries no unit of its own; 100 with GOLD and 100 with RMB mean different
     * rewards.
     */
    private int mAmount;
    private MoneyType mMoneyType;
    private String mContent;
    private String mRawData;

    public int getAmount() {
        return mAmount;
    }

    public void setAmount(int amount) {
        mAmount = amount;
    }

    public MoneyType getMoneyType() {
        return mMoneyType;
    }

    public void setMoneyType(MoneyType moneyType) {
        mMoneyType = moneyType;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * 服务端返回的 data 原文
     */
    public String getRawData() {
        return mRawData;
    }

    public void setRawData(String rawData) {
        mRawData = rawData;
    }
}
