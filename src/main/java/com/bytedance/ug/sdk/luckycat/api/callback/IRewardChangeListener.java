/*
 * Receives the CurrentRewardData passed in each notifyRewardChange call.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 金币和现金变化的监听
 */
public interface IRewardChangeListener {
    void notifyRewardChange(CurrentRewardData data);
}
