/*
 * Shows a non-cancellable, full-screen task-completion dialog with a success or failure icon, a
 * title with an optional red highlight, an optional tag and an optional bottom link. The
 * constructor binds views from the layout, and showWithModel stores the model and calls bindModel,
 * which fills the views and ends by calling show. When the model offers a rewarded video,
 * bindButton preloads the ad, and the confirm button plays it through requestRewardForTask.
 * RewardVideoCallback then requests the task reward, separately for the first and the again claim.
 * show and dismiss notify mEventListener and report events tagged with getTaskName, which
 * subclasses may override along with the onShowPrepare and onDismissCleanup hooks.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import org.json.JSONException
import org.json.JSONObject

open class CommonDoneDialog(context: Activity) : Dialog(context, R.style.pangrowth_luckycat_dialog), IExposeView {
    companion object {
        const val TAG: String = "CommonDoneDialog"
    }

    /**
     * Receives "show" from show and "dismiss" from dismiss, each with a null payload.
     */
    override var mEventListener: IEventListener? = null

    private var titleView: TextView? = null
    private var confirmButton: TextView? = null
    private var tagView: TextView? = null
    private var bottomButton: TextView? = null
    private var iconView: View? = null
    /**
     * Null until showWithModel runs; the reward path dereferences it with !!, and that path only
     * runs once bindModel has shown the dialog.
     */
    private var model: CommonDoneModel? = null
    /**
     * Shared by every measureTextSize call, which overwrites its text size each time.
     */
    private var paint: Paint = Paint()

    /**
     * setContentView must come before bindViews, because findViewById only finds views after the
     * layout is set.
     */
    init {
        var window = getWindow()
        window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.getDecorView()?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // With both disabled, neither back nor an outside tap closes the dialog; only the close
        // view, the buttons and the bottom link call dismiss.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(R.layout.pangrowth_luckycat_dialog_common_done)
        setOwnerActivity(context)
        bindViews()
    }

    fun showWithModel(model: CommonDoneModel) {
        this.model = model
        bindModel()
    }

    private fun bindViews() {
        titleView = findViewById(R.id.pangrowth_tv_dialog_common_done_title)
        confirmButton = findViewById(R.id.pangrowth_tv_dialog_common_done_btn)
        tagView = findViewById(R.id.pangrowth_tv_dialog_common_done_tag)
        iconView = findViewById(R.id.pangrowth_v_dialog_common_done_icon)
        bottomButton = findViewById(R.id.pangrowth_tv_dialog_common_done_btm_btn)
        // Widens the bottom link's touch area by 10dp so the small text is easier to tap.
        bottomButton?.let {
            ViewUtils.expandTouchArea(
                it,
                ViewUtils.dipToPx(getContext(), 10f).toInt()
            )
        }

        val close = findViewById<CountDownView>(R.id.pangrowth_dialog_common_close)
        if (close != null) {
            close.setOnClickListener(CloseClickListener(this))
        }
        // Any nonzero close type starts the countdown with the configured duration; the boolean
        // passed is true only for type 1.
        if (FeatureSwitch.getDialogCloseType() != 0) {
            val countDownView = findViewById<CountDownView>(R.id.pangrowth_dialog_common_close)
            countDownView?.startCountDown(
                FeatureSwitch.getDialogCloseCountDown(),
                FeatureSwitch.getDialogCloseType() == 1
            )
        }

        // This is the video-claim listener; bindButton replaces it with ButtonClickListener when
        // the model offers no video.
        confirmButton?.setOnClickListener(ConfirmClickListener(this))
    }

    /**
     * The same json is passed to the ad and later to requestTaskDone, so both carry identical
     * task_key, amount and ad_rit values.
     */
    private fun requestRewardForTask() {
        val json = JSONObject()
        json.put("task_key", model!!.taskKey)
        json.put("amount", model!!.amount)
        json.put("ad_rit", model!!.adRit.toString())
        json.put("ad_alias_position", "box")
        LuckyCatConfigManager.getInstance().showRewardVideoAd(
            ownerActivity,
            model!!.adRit.toString(),
            json,
            getTaskName(),
            RewardVideoCallback(json)
        )
    }

    open fun onShowPrepare() {
        // 预留覆写
    }

    open fun onDismissCleanup() {
        // 预留覆写
    }

    private fun bindModel() {
        // With no model, nothing is bound and the dialog is not shown.
        val model = this.model ?: return

        // Only status 0 gets the success icon; any other value gets the failure icon.
        if (model.status == 0) {
            iconView?.setBackground(
                getContext().getDrawable(R.drawable.pangrowth_luckycat_dialog_success_icon)
            )
        } else {
            iconView?.setBackground(
                getContext().getDrawable(R.drawable.pangrowth_luckycat_dialog_fail_icon)
            )
        }

        // Example: prefix "赚取" and highlight "100金币" give "赚取 100金币" (length 8); the span covers
        // [2, 8), so the space and the highlight turn red.
        val title =
            if (model.titlePrefix.isNotEmpty() && model.titleHighlight.isNotEmpty()) {
                val combined = "${model.titlePrefix} ${model.titleHighlight}"
                val spannable = SpannableString(combined)
                val textColor = Color.parseColor("#FF4242")
                spannable.setSpan(
                    ForegroundColorSpan(textColor),
                    model.titlePrefix.length,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable
            } else if (model.titlePrefix.isNotEmpty()) {
                model.titlePrefix
            } else {
                "恭喜发财"
            }

        // Fits the title into 260dp, shrinking one pixel at a time down to 16sp; if it still
        // doesn't fit, the default title is shown at the current size.
        val titleFontSize = measureTextSize(
            titleView?.textSize?.toInt() ?: 0,
            title.toString(),
            ViewUtils.dipToPx(getContext(), 260f).toInt(),
            ViewUtils.spToPx(16f)
        )
        if (titleFontSize > 0) {
            titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize.toFloat())
            titleView?.setText(title)
        } else {
            titleView?.text = "恭喜发财"
        }

        bindButton(confirmButton, model)

        // The tag stays hidden unless it fits in 100dp at 8sp or larger.
        if (model.tagText.isNotEmpty()) {
            val tagFontSize = measureTextSize(
                tagView?.textSize?.toInt() ?: 0,
                model.tagText,
                ViewUtils.dipToPx(getContext(), 100f).toInt(),
                ViewUtils.spToPx(8f)
            )
            if (tagFontSize > 0) {
                tagView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagFontSize.toFloat())
                tagView?.setText(model.tagText)
                tagView?.visibility = View.VISIBLE
            }
        }

        // The link needs both text and a schema; tapping it opens the schema and then closes the
        // dialog.
        if (model.bottomButtonText.isNotEmpty() && model.schema.isNotEmpty()) {
            bottomButton?.text = model.bottomButtonText
            bottomButton?.visibility = View.VISIBLE
            bottomButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LuckyCatSDK.openSchema(getContext(), model.schema)
                    dismiss()
                }
            })
        }

        // Called on every showWithModel, so a dialog can be rebound and shown again.
        show()
    }

    /**
     * Preloads the ad with an empty payload and a no-op callback, so the later showRewardVideoAd
     * call can use it.
     */
    private fun requestRewardVideo(model: CommonDoneModel) {
        LuckyCatConfigManager.getInstance().preloadRewardVideoAd(
            ownerActivity,
            model.adRit.toString(),
            JSONObject(),
            EmptyRewardCallback()
        )
    }

    private fun bindButton(button: TextView?, model: CommonDoneModel) {
        var buttonText: String? = "好的"

        // All four conditions are needed; if any one fails, the button reads "好的" and only closes
        // the dialog.
        if (model.hasRewardVideo &&
            model.taskKey.isNotEmpty() &&
            model.adRit != 0 &&
            model.amount > 0
        ) {
            buttonText = "看视频再领最高666金币"
            // The subclass hook runs before the preload starts.
            onShowPrepare()
            requestRewardVideo(model)
        } else {
            button?.setOnClickListener(ButtonClickListener(this))
        }

        button?.setText(buttonText)

        // A subtitle replaces the button text only if it fits in 240dp at 12sp or larger;
        // otherwise the text set just above stays.
        if (model.subtitle.isNotEmpty()) {
            val subtitleFontSize = measureTextSize(
                button?.textSize?.toInt() ?: 0,
                model.subtitle,
                ViewUtils.dipToPx(getContext(), 240f).toInt(),
                ViewUtils.spToPx(12f)
            )
            if (subtitleFontSize > 0) {
                button?.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleFontSize.toFloat())
                button?.text = model.subtitle
            }
        }
    }

    // 从 maxFontSize 逐级缩小字号，直到文本宽度不超过 maxLength；都放不下时返回 0
    private fun measureTextSize(
        maxFontSize: Int,
        text: String,
        maxLength: Int,
        minFontSize: Int
    ): Int {
        // Empty text returns 0, which every caller treats as "does not fit".
        if (text.isEmpty()) {
            return 0
        }
        paint.setTextSize(maxFontSize.toFloat())
        if (paint.measureText(text) <= maxLength) {
            return maxFontSize
        }
        // Example: max 48px, min 42px, text too wide at every size: tries 48 down to 42, then
        // returns 0. If max is below min and the text is too wide at max, the loop never runs.
        var size = maxFontSize
        while (size >= minFontSize) {
            paint.setTextSize(size.toFloat())
            if (paint.measureText(text) <= maxLength) {
                return size
            }
            size--
        }
        return 0
    }

    /**
     * Subclasses return their own name; the default empty string is still reported as task_name.
     */
    open fun getTaskName(): String {
        return ""
    }

    override fun show() {
        // The listener and the event report run only after super.show has displayed the window.
        super.show()
        if (mEventListener != null) {
            mEventListener?.onEvent("show", null)
        }
        EventReporter.reportEvent(
            "done_dialog_show",
            "task_name" to getTaskName()
        )
    }

    override fun dismiss() {
        super.dismiss()
        if (mEventListener != null) {
            mEventListener?.onEvent("dismiss", null)
        }
        // Stops the close countdown so it doesn't keep ticking after the dialog is gone.
        val close = findViewById<CountDownView>(R.id.pangrowth_dialog_common_close)
        close?.stopCountDown()
        EventReporter.reportEvent(
            "done_dialog_finish",
            "task_name" to getTaskName()
        )
    }

    /**
     * The close view: closes the dialog.
     */
    class CloseClickListener(private val dialog: CommonDoneDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * The confirm button while a rewarded video is offered: plays it for the extra reward, then
     * closes the dialog.
     */
    class ConfirmClickListener(private val dialog: CommonDoneDialog) : View.OnClickListener {
        /**
         * Starts the video, runs the subclass cleanup hook, then closes; the dialog is dismissed
         * whether or not the video later plays.
         */
        override fun onClick(v: View?) {
            dialog.requestRewardForTask()
            dialog.onDismissCleanup()
            dialog.dismiss()
        }
    }

    /**
     * The confirm button when no video is offered ("好的"): closes the dialog.
     */
    class ButtonClickListener(private val dialog: CommonDoneDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * Used only for preloading, so reward results from the preload are ignored.
     */
    class EmptyRewardCallback : IRewardVideoAdCallback {
        override fun onRewardSuccess(rewardData: RewardData) {
        }

        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
        }
    }

    /**
     * Inner class so it can read the dialog's model and context; json is the payload shared with
     * showRewardVideoAd.
     */
    inner class RewardVideoCallback(private val json: JSONObject) : IRewardVideoAdCallback {
        /**
         * Volatile so a flag written by a grant callback is seen by a later reward callback on
         * another thread.
         */
        @Volatile
        private var isClaimed: Boolean = false
        @Volatile
        private var isAgainClaimed: Boolean = false

        fun markClaimed(claimed: Boolean) {
            this.isClaimed = true
        }

        fun markAgainClaimed(claimed: Boolean) {
            this.isAgainClaimed = true
        }

        /**
         * Only verified rewards proceed; isAwardAgain picks the again claim or the first claim,
         * each guarded by its own flag.
         */
        override fun onRewardSuccess(rewardData: RewardData) {
            if (rewardData.resultCode != RewardData.RESULT_CODE_VERITY_SUCCESS) {
                return
            }

            if (rewardData.isAwardAgain) {
                if (isAgainClaimed) {
                    return
                }
                // The flag is set only when the grant succeeds, so a claim whose grant failed is
                // requested again on the next verified callback.
                TaskRewardHelper.requestTaskDone(
                    model!!.taskKey,
                    json,
                    true,
                    AgainClaimCallback()
                )
            } else {
                if (isClaimed) {
                    return
                }
                TaskRewardHelper.requestTaskDone(
                    model!!.taskKey,
                    json,
                    false,
                    FirstClaimCallback()
                )
            }
        }

        /**
         * The error details go only to the log; the user sees a generic retry toast.
         */
        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
            val errorInfo = JSONObject()
            try {
                errorInfo.put("error_code", errorCode)
                errorInfo.put("error_msg", "start exciting video ad error")
                errorInfo.put("detail_error_sdk", sdkErrorCode)
                errorInfo.put("detail_error_msg", errorMsg)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            LuckyCatConfigManager.getInstance()
                .showToast(getContext(), "播放失败，请稍后重试")
            Logger.error(TAG, "start exciting video ad error, error info = $errorInfo")
        }

        /**
         * Records a successful first grant so later verified callbacks skip it; a failed grant
         * leaves the flag false.
         */
        inner class FirstClaimCallback : RewardGrantCallback {
            override fun onRewardGranted(reward: RewardMoney) {
                isClaimed = true
            }

            override fun onRewardFailed(code: Int, msg: String) {
            }
        }

        /**
         * Same as FirstClaimCallback, but for the again claim and its own flag.
         */
        inner class AgainClaimCallback : RewardGrantCallback {
            override fun onRewardGranted(reward: RewardMoney) {
                isAgainClaimed = true
            }

            override fun onRewardFailed(code: Int, msg: String) {
            }
        }
    }
}
