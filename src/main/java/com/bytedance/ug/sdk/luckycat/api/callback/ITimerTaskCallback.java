package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * 定时任务的回调，交给 LuckyCatSdk.createTimerTask
 */
public interface ITimerTaskCallback {
}
