/*
 * Plain mutable bean the host fills before a cash-out; setters store values as given with no
 * validation, so amount and type are 0 when unset.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 提现参数，由宿主填写。账号、业务字段和扩展字段为空时不上传
 */
public class WithdrawParams {
    private String mKey;
    /**
     * At 100 fen per yuan, 1 yuan is 100 here, and the int caps near 21.47 million yuan.
     */
    private int mAmount;
    /**
     * Raw int code; no range is checked here.
     */
    private int mWithdrawType;
    /**
     * Account number and name are plain strings, null when not set.
     */
    private String mAccountNumber;
    private String mAccountName;
    private String mBizData;
    private String mExtra;

    /**
     * 提现档位的任务key
     */
    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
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

    public int getWithdrawType() {
        return mWithdrawType;
    }

    public void setWithdrawType(int withdrawType) {
        mWithdrawType = withdrawType;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        mAccountNumber = accountNumber;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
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
