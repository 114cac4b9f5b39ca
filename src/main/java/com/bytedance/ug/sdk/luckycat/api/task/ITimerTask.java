package com.bytedance.ug.sdk.luckycat.api.task;

/**
 * 定时任务的句柄，由 LuckyCatSdk.createTimerTask 返回
 */
public interface ITimerTask {
}
