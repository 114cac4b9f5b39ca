/*
 * Holds a staged task's progress and reward tallies, where each TaskStep's rewardStatus is 1 for a
 * reward ready but unclaimed and 2 for claimed. canReceiveReward reads only the stored
 * unclaimed-step count. updateStatusWhenReceived runs only when that count is positive; it marks
 * the unclaimed steps as claimed, then recomputes every count and sum from the step list.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

data class TaskProgress(
    override var taskKey: String,
    override var rewardType: String,
    override var receiveMethod: String,
    val isTaskDone: Boolean, // 是否完成任务
    val progressValue: Int, // 当前次数
    val progressNextValue: Int, // 下一阶段的目标值
    val progressTotalValue: Int, // 最高目标值
    val totalStepCount: Int, // 总步数
    var rewardReceivedCount: Int, // 已领步数
    var rewardUnreceivedCount: Int, // 待领取步数
    val stepUndoneCount:Int,
    override var rewardReceivedValue: Int,// 已领取奖励
    var detailTaskSteps: List<TaskStep>,
    var rewardCanReceive: Int, // 可领取奖励
    var rewardAmountTotal: Int // 总奖励
): CustomTaskModel() {

    /**
     * 是否可以领奖
     */
    override fun canReceiveReward(): Boolean {
        return this.rewardUnreceivedCount > 0
    }

    /**
     * 领奖后更新状态
     */
    override fun updateStatusWhenReceived() {
        if(canReceiveReward()){
            // 更新领奖状态
            detailTaskSteps = detailTaskSteps.map {
                // Builds new TaskStep copies that turn status 1 into 2 and keep any other status;
                // the list is replaced, not changed in place.
                TaskStep(it.desc,it.stepValue,it.rewardType,it.rewardAmount,if (it.rewardStatus == 1) 2 else it.rewardStatus)
            }
            // 已领步数
            rewardReceivedCount = detailTaskSteps.count {
                it.rewardStatus == 2
            }

            // 待领取步数
            rewardUnreceivedCount = detailTaskSteps.count {
                it.rewardStatus == 1
            }
            // 已领取奖励
            rewardReceivedValue = detailTaskSteps.filter {
                    it.rewardStatus == 2
            }.sumBy {
                it.rewardAmount
            }
            // 可领取奖励
            rewardCanReceive = detailTaskSteps.filter {
                it.rewardStatus == 1
            }.sumBy {
                it.rewardAmount
            }

            // 总奖励
            rewardAmountTotal = detailTaskSteps.sumBy {
                it.rewardAmount
            }
        }
    }

    /**
     * Sum of claimed and unclaimed steps; the lambda is called on each read, so it follows the
     * current counts.
     */
    val countDone : Int
        get() = {
            rewardReceivedCount +  rewardUnreceivedCount
        }()
}
