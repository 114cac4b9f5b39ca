/*
 * Plain mutable bean for one profit record; nothing is parsed or checked here, so object fields
 * start null and numbers start at 0.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 一条收益记录
 */
public class ProfitInfo {
    private String mId;
    private int mAmount;
    /**
     * Selects which currency mAmount counts in; ProfitType.ALL has no counterpart here, since
     * MoneyType has only RMB and GOLD.
     */
    private MoneyType mMoneyType;
    private String mDesc;
    private long mTime;
    private String mTaskKey;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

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

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    /**
     * 服务端给出的记录时间
     */
    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public String getTaskKey() {
        return mTaskKey;
    }

    public void setTaskKey(String taskKey) {
        mTaskKey = taskKey;
    }
}
