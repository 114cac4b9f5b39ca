/*
 * Receives a TaskReward each time onTaskReward is invoked.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.TaskReward;

/**
 * 任务发奖的监听
 */
public interface ITaskRewardListener {
    void onTaskReward(TaskReward taskReward);
}
