package com.bytedance.ug.sdk.luckycat.api.model

/**
 * 任务的key定义
 */
object TaskKey {
    /**
     * 宝箱任务
     */
    const val TASK_KEY_TREASURE = "treasure"

    /**
     * 吃饭任务
     */
    const val TASK_KEY_MEAL = "meal"

    /**
     * 签到任务
     */
    const val TASK_KEY_SIGN = "sign_in"

    /**
     * 激励视频任务key的前缀
     */
    const val TASK_KEY_REWARD_VIDEO_PRE = "custom_task_excitation"
}
