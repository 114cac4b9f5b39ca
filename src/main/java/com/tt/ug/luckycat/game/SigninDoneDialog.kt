/*
 * Shows the result dialog after a sign-in task: a title, a streak subtitle, a day progress bar, an
 * optional tag and one action button. bindModel fills and sizes these views, then calls show()
 * itself. When the model carries a complete ad configuration, the button plays a reward video and
 * RewardVideoCallback claims the task reward. show and dismiss both forward events to
 * mEventListener and to EventReporter.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.impl.signin.SigninProgressView
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import org.json.JSONException
import org.json.JSONObject

class SigninDoneDialog(context: Context) : Dialog(context, R.style.pangrowth_luckycat_dialog), IExposeView {

    /**
     * Set by bindModel and read with !! by playRewardVideo and RewardVideoCallback, so bindModel
     * must run before the button can be clicked.
     */
    private var model: SigninModel? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var confirmButton: TextView? = null
    private var tagView: TextView? = null
    private var imageView: ImageView? = null
    private var progressView: SigninProgressView? = null

    /**
     * Reused by fitTextSize only to measure text, so its size changes with every trial and never
     * touches a view.
     */
    private val paint = Paint()

    override var mEventListener: IEventListener? = null

    init {
        // Together with the fullscreen UI flag, this lets the dialog window draw under the status
        // bar.
        window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setCanceledOnTouchOutside(false)
        // The content view must be set before bindViews, because findViewById finds nothing until
        // the layout is inflated.
        setContentView(R.layout.pangrowth_luckycat_dialog_signin_done)
        // The ad calls take ownerActivity, so it stays null when the dialog is built from a
        // non-Activity context.
        if (context is Activity) {
            ownerActivity = context
        }
        bindViews()
    }

    private fun bindViews() {
        titleView = findViewById(R.id.pangrowth_tv_dialog_signin_done_title)
        subtitleView = findViewById(R.id.pangrowth_tv_dialog_signin_done_subtitle)
        confirmButton = findViewById(R.id.pangrowth_tv_dialog_signin_done_btn)
        tagView = findViewById(R.id.pangrowth_tv_dialog_signin_done_tag)
        progressView = findViewById(R.id.pangrowth_tv_dialog_signin_done_pb)
        val closeView = findViewById<CountDownView>(R.id.pangrowth_dialog_signin_close)
        closeView?.setOnClickListener(CloseClickListener(this))
        // A close type of 0 starts no countdown; type 1 passes true as the second argument to
        // startCountDown, and any other non-zero type passes false.
        if (FeatureSwitch.getDialogCloseType() != 0) {
            val countDownView = findViewById<CountDownView>(R.id.pangrowth_dialog_signin_close)
            countDownView?.startCountDown(
                FeatureSwitch.getDialogCloseCountDown(),
                FeatureSwitch.getDialogCloseType() == 1
            )
        }
        // Back presses and outside touches cannot dismiss the dialog, so it closes only through
        // the close view or the button.
        setCancelable(false)
        // This is the default ad action; bindModel's non-ad branch replaces it with a plain
        // dismiss.
        confirmButton?.setOnClickListener(AgainClickListener(this))
    }

    /**
     * 文案需要自适应，不能溢出内容控件。
     */
    fun bindModel(model: SigninModel) {
        this.model = model
        val title: CharSequence
        // Both parts are joined with one space. For "Day" and "7", content is "Day 7", and the
        // span covers indices 3 to 5, colouring the space and the second part.
        if (model.displayTitleFirst.isNotEmpty() && model.displayTitleSecond.isNotEmpty()) {
            val content = "${model.displayTitleFirst} ${model.displayTitleSecond}"
            val style = SpannableString(content)
            val colorSpan = ForegroundColorSpan(Color.parseColor("#FF4242"))
            style.setSpan(
                colorSpan,
                model.displayTitleFirst.length,
                style.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            title = style
        } else if (model.displayTitleFirst.isNotEmpty()) {
            title = model.displayTitleFirst
        } else {
            title = "恭喜发财"
        }
        // TextView.textSize is in pixels, and it is truncated to Int to match fitTextSize.
        val titleTextSize = titleView?.textSize?.toInt() ?: 0
        val adjustTitleSize = fitTextSize(
            titleTextSize,
            title.toString(),
            ViewUtils.dipToPx(context, 260f).toInt(),
            ViewUtils.spToPx(16f)
        )
        // A result of 0 means the title does not fit 260dp even at 16sp, or it is empty, so the
        // fixed fallback title is shown at the layout's size.
        if (adjustTitleSize > 0) {
            titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustTitleSize.toFloat())
            titleView?.text = title
        } else {
            titleView?.text = "恭喜发财"
        }

        // All four ad fields must be valid. Only then is the show event logged and the video
        // preloaded, so that a click can play it.
        if (model.showAd && model.adTaskKey.isNotEmpty() && model.adRit != 0 && model.adAmount > 0) {
            confirmButton?.text = "看视频再领最高666金币"
            val configManager = LuckyCatConfigManager.getInstance()
            val params = JSONObject()
            params.put("task_name", "sign_in")
            configManager.sendAppLogEvent("inspire_ad_again_show", params)
            requestExtraRewardAd(model)
        } else {
            confirmButton?.text = "好的"
            confirmButton?.setOnClickListener { dismiss() }
        }
        // A fitting displayBtn replaces whichever button text was chosen above, but the click
        // listener stays as that branch set it.
        if (model.displayBtn.isNotEmpty()) {
            val textSize = confirmButton?.textSize?.toInt() ?: 0
            val adjustTxtSize = fitTextSize(
                textSize,
                model.displayBtn,
                ViewUtils.dipToPx(context, 240f).toInt(),
                ViewUtils.spToPx(12f)
            )
            if (adjustTxtSize > 0) {
                confirmButton?.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustTxtSize.toFloat())
                confirmButton?.text = model.displayBtn
            }
        }
        // If the tag is empty or cannot fit at 8sp, its visibility is left as the layout defines
        // it.
        if (model.displayTag.isNotEmpty()) {
            val textSize = tagView?.textSize?.toInt() ?: 0
            val adjustTxtSize = fitTextSize(
                textSize,
                model.displayTag,
                ViewUtils.dipToPx(context, 100f).toInt(),
                ViewUtils.spToPx(8f)
            )
            if (adjustTxtSize > 0) {
                tagView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustTxtSize.toFloat())
                tagView?.text = model.displayTag
                tagView?.visibility = View.VISIBLE
            }
        }
        val dateText = "已连续签到${model.today}天"
        subtitleView?.text = dateText
        // The index passed is today minus one, so a streak of 3 passes 2.
        progressView?.bindDays(model.dayList, model.today - 1)

        // Callers only bind; showing is part of binding.
        show()
    }

    /**
     * Returns the largest whole pixel size, from expectSize down to minSize, at which text
     * measures no wider than maxWidth, or 0 when no size in that range fits. For example, with
     * expectSize 48, minSize 42 and text too wide at 48 and 47 but fitting at 46, it returns 46.
     */
    private fun fitTextSize(
        expectSize: Int,
        text: String,
        maxWidth: Int,
        minSize: Int
    ): Int {
        if (text.isEmpty()) {
            return 0
        }
        var txtSize = expectSize
        paint.textSize = txtSize.toFloat()
        var measureWidth = paint.measureText(text)
        // If the text already fits, the expected size is returned untouched, even when it is below
        // minSize.
        if (measureWidth <= maxWidth) {
            return expectSize
        }
        txtSize--
        while (txtSize >= minSize) {
            paint.textSize = txtSize.toFloat()
            measureWidth = paint.measureText(text)
            if (measureWidth <= maxWidth) {
                return txtSize
            }
            txtSize--
        }
        // The loop ran below minSize without finding a fit, and callers treat 0 as "do not set
        // this text".
        return 0
    }

    /**
     * Only warms the ad for ad_rit; the no-op callback ignores every result, and the real reward
     * handling is in playRewardVideo.
     */
    private fun requestExtraRewardAd(model: SigninModel) {
        val configManager = LuckyCatConfigManager.getInstance()
        configManager.preloadRewardVideoAd(
            ownerActivity, model.adRit.toString(), JSONObject(),
            NoopRewardCallback()
        )
    }

    private class NoopRewardCallback : IRewardVideoAdCallback {
        override fun onRewardSuccess(rewardData: RewardData) {}
        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {}
    }

    private class CloseClickListener(private val dialog: SigninDoneDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Each call reports again, so showing the dialog twice logs two show events.
     */
    override fun show() {
        super.show()
        mEventListener?.onEvent("show", null)
        EventReporter.reportEvent("done_dialog_show", "task_name" to "sign_in")
    }

    override fun dismiss() {
        super.dismiss()
        mEventListener?.onEvent("dismiss", null)
        EventReporter.reportEvent("done_dialog_finish", "task_name" to "sign_in")
    }

    /**
     * The video is requested before the dialog is dismissed, and the click is logged in between.
     */
    private class AgainClickListener(private val dialog: SigninDoneDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.playRewardVideo()
            val configManager = LuckyCatConfigManager.getInstance()
            val params = JSONObject()
            params.put("task_name", "sign_in")
            configManager.sendAppLogEvent("inspire_ad_again_click", params)
            dialog.dismiss()
        }
    }

    /**
     * Turns verified ad rewards into task-done requests, using the same params that were sent to
     * the ad.
     */
    private class RewardVideoCallback(
        private val dialog: SigninDoneDialog,
        private val params: JSONObject
    ) : IRewardVideoAdCallback {
        /**
         * Volatile, so a flag set by a grant listener is seen by a later onRewardSuccess on any
         * thread.
         */
        @Volatile
        private var firstRewardClaimed = false
        @Volatile
        private var againRewardClaimed = false

        override fun onRewardSuccess(rewardData: RewardData) {
            // Unverified results are ignored, and no reward is requested for them.
            if (rewardData.resultCode != RewardData.RESULT_CODE_VERITY_SUCCESS) {
                return
            }
            // isAwardAgain selects which flag guards the request and the boolean passed to
            // requestTaskDone. A flag becomes true only after a grant succeeds, so a request that
            // is still pending does not block another one.
            if (!rewardData.isAwardAgain) {
                if (firstRewardClaimed) return
                TaskRewardHelper.requestTaskDone(
                    dialog.model!!.adTaskKey, params, false,
                    FirstRewardListener(this)
                )
            } else {
                if (againRewardClaimed) return
                TaskRewardHelper.requestTaskDone(
                    dialog.model!!.adTaskKey, params, true,
                    AgainRewardListener(this)
                )
            }
        }

        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
            // The JSON is built only for the log line; the user sees only the toast.
            val jsonObject = JSONObject()
            try {
                jsonObject.put("error_code", errorCode)
                jsonObject.put("error_msg", "start exciting video ad error")
                jsonObject.put("detail_error_sdk", sdkErrorCode)
                jsonObject.put("detail_error_msg", errorMsg)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            LuckyCatConfigManager.getInstance().showToast(dialog.context, "播放失败，请稍后重试")
            Logger.error("SigninDoneDialog", "start exciting video ad error, error info = $jsonObject")
        }

        /**
         * A failed grant leaves the flag false, so a later verified success requests the reward
         * again.
         */
        private class FirstRewardListener(private val parent: RewardVideoCallback) : RewardGrantCallback {
            override fun onRewardGranted(reward: RewardMoney) {
                parent.firstRewardClaimed = true
            }

            override fun onRewardFailed(errorCode: Int, errMsg: String) {}
        }

        private class AgainRewardListener(private val parent: RewardVideoCallback) : RewardGrantCallback {
            override fun onRewardGranted(reward: RewardMoney) {
                parent.againRewardClaimed = true
            }

            override fun onRewardFailed(errorCode: Int, errMsg: String) {}
        }
    }

    /**
     * The same rewardParams go to the ad call and, through the callback, to requestTaskDone.
     * ad_rit is sent as a string even though the model holds a number.
     */
    private fun playRewardVideo() {
        val rewardParams = JSONObject()
        rewardParams.put("task_key", model!!.adTaskKey)
        rewardParams.put("amount", model!!.adAmount)
        rewardParams.put("ad_rit", model!!.adRit.toString())
        rewardParams.put("ad_alias_position", "box")
        LuckyCatConfigManager.getInstance().showRewardVideoAd(
            ownerActivity, model!!.adRit.toString(), rewardParams, "sign_in",
            RewardVideoCallback(this, rewardParams)
        )
    }

    companion object {
        const val LOG_TAG = "SigninDoneDialog"
        const val rewardPrefix = "恭喜你获得 "
    }
}
