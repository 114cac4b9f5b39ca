/*
 * Turns taps on a host-placed entrance into SDK task calls and keeps the entrance's view state in
 * step with attach and window visibility. Subclasses gate each tap with isClickBlocked and then
 * call requestTask, claimTask, fetchTask or openSchema. Every path starts at checkTaskReward and,
 * when a schema comes back, goes on to goReward, whose extra JSON is handed back to the caller.
 * Failures are logged and still finish the caller's callback, except in fetchTask, which gives no
 * answer on failure.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import org.json.JSONObject

/**
 * Base of the task entrances a host puts in its layouts (sign-in, meal allowance, treasure chest).
 * It inflates [getLayoutId] into itself; [onViewInit] runs once the view is first attached, so the
 * subclass's own fields are set by then. A tap runs the task through the SDK's
 * checkTaskReward / goReward.
 */
abstract class BaseEntranceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * getLayoutId is called from the base constructor, before the subclass's own properties are
     * initialised, so it must return a constant and must not read them.
     */
    private val contentRoot: View = LayoutInflater.from(context).inflate(getLayoutId(), this, true)
    private var viewInitDone = false
    private var lastWindowVisibility = View.GONE
    private var lastClickTime = 0L
    /**
     * getOrPut treats a stored null as absent, so an id that is not found is looked up again on
     * each call; ids that are found are served from the map until the view is detached.
     */
    private val viewCache = HashMap<Int, View?>()

    abstract fun getLayoutId(): Int

    /**
     * Binds the views of the inflated layout; [view] is the entrance itself.
     */
    abstract fun onViewInit(view: View)

    /**
     * The view [id] of the entrance, looked up once.
     */
    open fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Called each time the entrance comes back into sight, to bring its state up to date. An
     * entrance whose state cannot go stale (it is read on each tap) keeps this default.
     */
    open fun refresh() {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Syncs the tracked visibility on every attach, so a later change is compared with the
        // state at attach time and not with a value left over from an earlier attachment.
        lastWindowVisibility = windowVisibility
        // The flag keeps onViewInit to a single call per instance, even when the view is detached
        // and then attached again.
        if (!viewInitDone) {
            viewInitDone = true
            onViewInit(contentRoot)
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        val wasVisible = lastWindowVisibility == View.VISIBLE
        lastWindowVisibility = visibility
        // refresh runs only after onViewInit and only on a change into VISIBLE from another state.
        // For example, GONE to VISIBLE calls refresh, while VISIBLE to VISIBLE does not.
        if (viewInitDone && !wasVisible && visibility == View.VISIBLE) {
            refresh()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cached views are dropped on detach, so lookups made after a reattach search the
        // hierarchy again.
        clearViewCache()
    }

    /**
     * True when a tap should be ignored: the SDK is not initialised yet, or the tap comes within
     * 500 ms of the one before.
     */
    fun isClickBlocked(): Boolean {
        if (!LuckyCatSdk.getInstance().isReady) {
            Logger.error(TAG, "entrance clicked before the sdk is initialised")
            return true
        }
        val now = SystemClock.elapsedRealtime()
        // elapsedRealtime keeps wall-clock changes from affecting the interval. Example: taps at
        // 1000 ms and 1400 ms block the second and leave lastClickTime at 1000, so a tap at 1500
        // passes, because 1500 - 1000 = 500 is not below 500.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }

    /**
     * Runs the reward behind [model]'s schema, then calls [onDone] whatever the outcome.
     */
    fun openSchema(model: SchemaModel, onDone: () -> Unit) {
        goReward(model) { _, _ -> onDone() }
    }

    /**
     * Checks the task [taskName] for its schema and runs it, then calls [onDone].
     */
    fun requestTask(taskName: String, onDone: () -> Unit) {
        runTask(taskName) { _ -> onDone() }
    }

    fun doTask(taskName: String, onDone: () -> Unit) {
        requestTask(taskName, onDone)
    }

    /**
     * Gives the state of task [taskName] (its check result data) without running it.
     */
    fun fetchTask(taskName: String, onResult: (JSONObject) -> Unit) {
        // Unlike runTask, a failed check never calls onResult, so a caller waiting on it gets no
        // answer.
        LuckyCatSdk.getInstance().checkTaskReward(taskName, object : ICheckRewardCallback {
            override fun onSuccess(result: CheckRewardResult) {
                // A null data object becomes an empty JSONObject, so onResult never receives null.
                onResult(result.data ?: JSONObject())
            }

            override fun onFail(code: Int, msg: String?) {
                Logger.error(TAG, "check $taskName failed: $code $msg")
            }
        })
    }

    /**
     * Runs task [taskName] and gives what the reward sends back (e.g. the next opening time).
     */
    fun claimTask(taskName: String, onResult: (JSONObject) -> Unit) {
        runTask(taskName, onResult)
    }

    fun showToast(msg: String) {
        LuckyCatConfigManager.getInstance().showToast(context, msg)
    }

    fun reportEvent(name: String, vararg params: Pair<String, Any?>) {
        EventReporter.reportEvent(name, *params)
    }

    private fun runTask(taskName: String, onResult: (JSONObject) -> Unit) {
        LuckyCatSdk.getInstance().checkTaskReward(taskName, object : ICheckRewardCallback {
            override fun onSuccess(result: CheckRewardResult) {
                // An empty schema means there is nothing to run: onResult gets an empty object and
                // goReward is not called.
                if (result.schema.isEmpty()) {
                    onResult(JSONObject())
                    return
                }
                val model = SchemaModel.Builder().setUrl(result.schema).build()
                // Only the extra JSON is passed on; the expose view is dropped, and a null extra
                // becomes an empty object.
                goReward(model) { extra, _ -> onResult(extra ?: JSONObject()) }
            }

            override fun onFail(code: Int, msg: String?) {
                Logger.error(TAG, "check $taskName failed: $code $msg")
                // A failed check still calls onResult with an empty object, so callers of
                // requestTask and claimTask get their callback on this path too.
                onResult(JSONObject())
            }
        })
    }

    private fun goReward(model: SchemaModel, onDone: (JSONObject?, IExposeView?) -> Unit) {
        LuckyCatSdk.getInstance().goReward(context, model, object : IGoRewardCallback() {
            override fun onSuccess(extra: JSONObject?, exposeView: IExposeView?) {
                onDone(extra, exposeView)
            }

            override fun onFail(code: Int, msg: String?) {
                Logger.error(TAG, "reward failed: $code $msg")
                // Failure reaches onDone as (null, null), which runTask turns into an empty object
                // and openSchema ignores.
                onDone(null, null)
            }
        })
    }

    companion object {
        private const val TAG = "BaseEntranceView"
        private const val CLICK_INTERVAL = 500L
    }
}
