/*
 * Plain mutable bean for one cash-out record; setters store values as given, so every field is
 * null or 0 until set.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 一条提现记录
 */
public class WithdrawInfo {
    private String mId;
    /**
     * An int of fen holds at most 2147483647, about 21.47 million yuan.
     */
    private int mAmount;
    /**
     * Type and status are raw int codes, not mapped to any enum here.
     */
    private int mType;
    private int mStatus;
    private String mReason;
    /**
     * Both times are longs stored as given; nothing orders create before modify.
     */
    private long mCreateTime;
    private long mModifyTime;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * 提现金额（分）
     */
    public int getAmount() {
        return mAmount;
    }

    public void setAmount(int amount) {
        mAmount = amount;
    }

    /**
     * 提现方式，服务端的 take_cash_type
     */
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        mReason = reason;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public void setModifyTime(long modifyTime) {
        mModifyTime = modifyTime;
    }
}
