/*
 * Tracks a single-target task through status codes 0 (undone), 1 (done but unclaimed) and 2
 * (claimed); a reward can be claimed only in state 1, and claiming moves it to 2.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

data class TaskStatus (
    override var taskKey: String, // 任务key
    override var rewardType: String, // 奖励类型
    override var receiveMethod: String, // 领取策略
    override var rewardReceivedValue: Int,// 已领取奖励
    var statusCode: Int,
    val target: Int,
    val current: Int
): CustomTaskModel() {
    companion object {
        const val TASK_STATUS_RECEIVED: Int = 2
        const val TASK_STATUS_DONE_BUT_UNRECEIVED: Int = 1
        const val TASK_STATUS_UNDONE: Int = 0
    }

    override fun canReceiveReward(): Boolean {
        return this.statusCode == TASK_STATUS_DONE_BUT_UNRECEIVED
    }

    override fun updateStatusWhenReceived() {
        if(canReceiveReward()){
            statusCode = TASK_STATUS_RECEIVED
        }
    }

    /**
     * Counts current as received only in status 2; every other code, unknown ones included, yields
     * current - 1, so current 3 gives 3 when claimed and 2 otherwise.
     */
    val stepCountReceived : Int
        get() =  when(statusCode) {
            TASK_STATUS_UNDONE -> {
                current-1
            }
            TASK_STATUS_DONE_BUT_UNRECEIVED -> {
                current -1
            }
            TASK_STATUS_RECEIVED -> {
                current
            }
            else -> {
                current - 1
            }
        }

}
