/*
 * Plain mutable bean; status defaults to 0 and isDaily to false when unset, so an unset tier reads
 * as withdrawable under the status-0 rule.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 提现页的一个档位
 */
public class WithdrawPageModel {
    private String mWithdrawKey;
    private int mStatus;
    /**
     * Defaults to false; set only through setIsDaily.
     */
    private boolean mIsDaily;

    /**
     * 档位的任务key，提现时作为 WithdrawParams 的 key
     */
    public String getWithdrawKey() {
        return mWithdrawKey;
    }

    public void setWithdrawKey(String withdrawKey) {
        mWithdrawKey = withdrawKey;
    }

    /**
     * 服务端预检结果，0 表示可以提现
     */
    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * 是否是每日档位
     */
    public boolean isDaily() {
        return mIsDaily;
    }

    public void setIsDaily(boolean isDaily) {
        mIsDaily = isDaily;
    }
}
