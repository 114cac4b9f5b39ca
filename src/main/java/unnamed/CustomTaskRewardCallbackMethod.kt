/*
 * Takes the reward result the H5 page reports for a task and forwards it to the SDK as a
 * TaskReward through notifyTaskReward.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.model.TaskReward
import com.tt.ug.luckycat.game.LuckyCatSdk
import com.tt.ug.luckycat.game.Logger

/**
 * h5给到的任务奖励结果回调
 */
class CustomTaskRewardCallbackMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatCustomTaskRewardCallback"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "${getName()} called with params $params")

        // optString and optInt do not throw on missing keys; they read them as an empty string and
        // 0, so a reward with no amount is sent with amount 0.
        params.getMap("data")?.let { XReadableJSONUtils.xReadableMapToJSONObject(it) }?.also {
            val taskKey = it.optString("task_key")
            val rewardType = it.optString("reward_type")
            val rewardAmount = it.optInt("reward_amount")
            // Both task_key and reward_type must be non-empty, otherwise nothing is forwarded.
            if (taskKey.isNotEmpty() && rewardType.isNotEmpty()) {
                val reward = TaskReward(taskKey, rewardType, rewardAmount)
                LuckyCatSdk.getInstance().notifyTaskReward(reward)
            }
        }
        // Success is reported in every case, including when data is missing or the reward was
        // dropped, so the page cannot tell whether it was forwarded.
        onSuccess(callback, mutableMapOf(), "success")
    }
}
