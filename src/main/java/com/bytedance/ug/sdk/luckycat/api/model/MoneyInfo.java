/*
 * Pairs a MoneyType with an int balance; the bean does no conversion, so the unit depends on
 * whoever sets it.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 一种货币的钱包余额
 */
public class MoneyInfo {
    private MoneyType mMoneyType;
    private int mCurrentMoney;

    public MoneyType getMoneyType() {
        return mMoneyType;
    }

    public void setMoneyType(MoneyType moneyType) {
        mMoneyType = moneyType;
    }

    public int getCurrentMoney() {
        return mCurrentMoney;
    }

    public void setCurrentMoney(int currentMoney) {
        mCurrentMoney = currentMoney;
    }
}
