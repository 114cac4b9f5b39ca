/*
 * Gates reward-related network calls on a one-time block check. asyncRefresh starts a background
 * request through RewardInitRequest and retries it on failure. A shared latch and the blocked flag
 * carry the outcome to worker threads. awaitIfBlocked waits on that latch for any URL that matches
 * the block list, then returns the flag. If asyncRefresh has not run yet, there is no latch, so
 * awaitIfBlocked returns the default false at once.
 */
package com.tt.ug.luckycat.game

import android.os.Looper
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.CountDownLatch

object DealHunterManager {
    private const val MAX_RETRIES = 3
    private const val TAG = "DealHunterManager"
    /**
     * Created by asyncRefresh and counted down once the refresh resolves, either by success or by
     * running out of retries; nothing here clears it, so later asyncRefresh calls return early.
     */
    private var latch: CountDownLatch? = null
    private var blocked = false

    private val mBlockList: MutableList<String> = Collections.synchronizedList(
        mutableListOf("/task/done/", "custom/get_reward", "relation/valid_invite_code", "task/task_info")
    )

    fun isBlocked(): Boolean = blocked

    @JvmStatic
    fun asyncRefresh() {
        Logger.verbose(TAG, "asyncRefresh")
        if (latch != null) return
        latch = CountDownLatch(1)
        val task = Runnable { requestRefresh(MAX_RETRIES) }
        TaskExecutor.execute(task)
    }

    fun setBlocked(isBlocked: Boolean) {
        Logger.verbose(TAG, "refreshBlock $isBlocked")
        blocked = isBlocked
    }

    /**
     * Throws on the main thread because the await below can block indefinitely. A URL matches by
     * substring, so one containing "/task/done/" matches the first entry.
     */
    fun awaitIfBlocked(url: String): Boolean {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            throw RuntimeException("you must not call in ui thread!")
        }
        val intercepted = mBlockList.any { url.contains(it) }
        if (intercepted) {
            Logger.debug(TAG, "url block, url = $url, should await? ${(latch?.count ?: 0L) != 0L}")
            latch?.await()
            Logger.debug(TAG, "is_block = $blocked")
            return blocked
        }
        return false
    }

    /**
     * The transport reports success while the JSON body carries a nonzero err_no and a tip text.
     */
    fun buildCongratsResponse(): NetResponse {
        val rspJson = JSONObject()
        val msg = ""
        rspJson.put("err_no", 10009)
        rspJson.put("err_tips", "恭喜发财")
        val content = rspJson.toString()
        return NetResponse(true, NetResponse.CODE_SUCCESS, msg, content)
    }

    /**
     * Each failure calls back here with count minus one, so MAX_RETRIES of 3 sends requests at
     * counts 3, 2 and 1; at 0 the check ends unblocked and waiting threads are released.
     */
    private fun requestRefresh(count: Int) {
        if (count <= 0) {
            blocked = false
            latch?.countDown()
            return
        }
        RewardInitRequest.request(RefreshCallback(count))
    }

    class RefreshCallback(private val count: Int) : RewardInitCallback {
        override fun onSuccess(isBlock: Boolean, dataJson: JSONObject) {
            Logger.debug(TAG, "request success, is block? $isBlock")
            FeatureSwitch.updateSettings(dataJson)
            if (!isBlock) {
                RitConfig.saveRitMap(dataJson)
            } else {
                RitConfig.clearRitMap()
            }
            ScreenAdQuota.updateFromAdParams(dataJson)
            AdPreloadManager.preloadExpressAdDelayed(dataJson, 500L)
            // Set before countDown so that threads released from awaitIfBlocked read the new
            // value.
            blocked = isBlock
            latch?.countDown()
        }

        override fun onFailure() {
            Logger.debug(TAG, "request fail")
            DealHunterManager.requestRefresh(count - 1)
        }
    }

    private fun addSensitiveUrl(url: String) {
        Logger.verbose(TAG, "addSensitiveUrl $url")
        mBlockList.add(url)
    }
}
