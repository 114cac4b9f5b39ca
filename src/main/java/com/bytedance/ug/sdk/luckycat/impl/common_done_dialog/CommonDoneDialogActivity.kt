/*
 * Shows a dialog-styled activity for a finished task, driven by a CommonDoneModel parcel read from
 * the launching intent under the key "model". onCreate first wires the views and listeners in
 * initViews, then bindModel fills in the icon, the title, the tag and the confirm button. If no
 * model arrives, the activity finishes at once. When the model qualifies for an ad, the confirm
 * button preloads a reward video and, on click, shows it. Its RewardVideoCallback then asks
 * TaskRewardHelper to complete the task. Each click listener closes through the overridden finish,
 * which reports a dismiss event carrying endStatus.
 */
package com.bytedance.ug.sdk.luckycat.impl.common_done_dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import com.tt.ug.luckycat.game.CommonDoneModel
import com.tt.ug.luckycat.game.EventReporter
import com.tt.ug.luckycat.game.FeatureSwitch
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.RewardGrantCallback
import com.tt.ug.luckycat.game.TaskRewardHelper
import com.tt.ug.luckycat.game.TextFitter
import com.tt.ug.luckycat.game.ViewUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * Implements IExposeView, so a host can set mEventListener and receive its show and dismiss
 * events.
 */
class CommonDoneDialogActivity : Activity(), IExposeView {

    override var mEventListener: IEventListener? = null

    private var titleView: TextView? = null
    private var confirmButton: TextView? = null
    private var tagView: TextView? = null
    private var logoView: ImageView? = null
    private var bottomButton: TextView? = null
    private var iconView: View? = null

    /**
     * Set only by bindModel. requestRewardAd and RewardVideoCallback dereference it with !!, so
     * they rely on bindModel having run first.
     */
    private var model: CommonDoneModel? = null

    /**
     * Sent as end_status in the dismiss event. ConfirmClickListener sets it to "ad"; otherwise
     * finish falls back to defaultString().
     */
    var endStatus: String? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pangrowth_luckycat_dialog_common_done)
        // Outside touches do not close the dialog, and onBackPressed has an empty body, so only
        // the close view and the buttons end it.
        setFinishOnTouchOutside(false)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Lock to portrait only below Android O
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Views must be looked up before bindModel, because bindModel writes into them.
        initViews()
        mEventListener?.onEvent("show", null)
        // A null intent or a missing parcel falls through to finish below.
        if (intent != null) {
            val model: CommonDoneModel? = intent.getParcelableExtra("model")
            if (model != null) {
                bindModel(model)
                return
            }
        }
        finish()
        mEventListener?.onEvent("dismiss", null)
    }

    private fun initViews() {
        titleView = findViewById(R.id.pangrowth_tv_dialog_common_done_title)
        confirmButton = findViewById(R.id.pangrowth_tv_dialog_common_done_btn)
        tagView = findViewById(R.id.pangrowth_tv_dialog_common_done_tag)
        iconView = findViewById(R.id.pangrowth_v_dialog_common_done_icon)
        bottomButton = findViewById(R.id.pangrowth_tv_dialog_common_done_btm_btn)

        bottomButton?.also {
            // Grows the bottom button's touch area by 10dp, converted to pixels.
            ViewUtils.expandTouchArea(it, ViewUtils.dipToPx(this, 10f).toInt())
        }

        findViewById<CountDownView?>(R.id.pangrowth_dialog_common_close)?.also {
            it.setOnClickListener(CloseClickListener(this))
        }
        // A close type of 0 leaves the close view without a countdown. Type 1 passes true as
        // startCountDown's second argument, and any other non-zero type passes false.
        if (FeatureSwitch.getDialogCloseType() != 0) {
            findViewById<CountDownView?>(R.id.pangrowth_dialog_common_close)?.also {
                it.startCountDown(
                    FeatureSwitch.getDialogCloseCountDown(),
                    FeatureSwitch.getDialogCloseType() == 1
                )
            }
        }
        // bindConfirmButton may later replace this listener when the model does not qualify for an
        // ad.
        confirmButton?.setOnClickListener(ConfirmClickListener(this))
    }

    private fun bindModel(model: CommonDoneModel) {
        this.model = model

        // Status 0 selects the success icon; any other value selects the fail icon.
        if (model.status == 0) {
            iconView?.setBackground(getDrawable(R.drawable.pangrowth_luckycat_dialog_success_icon))
        } else {
            iconView?.setBackground(getDrawable(R.drawable.pangrowth_luckycat_dialog_fail_icon))
        }

        // Example: title "Done" and highlight "+10" join as "Done +10", and the span runs from
        // index 4 to 8, so the colour covers the space and the highlight. An empty highlight shows
        // the plain title, and an empty title shows the fixed fallback even if a highlight is set.
        val titleText: CharSequence = if (model.title.isNotEmpty() && model.highlightText.isNotEmpty()) {
            SpannableString("${model.title} ${model.highlightText}").also {
                val span = ForegroundColorSpan(Color.parseColor("#FF4242"))
                it.setSpan(span, model.title.length, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            if (model.title.isNotEmpty()) {
                model.title
            } else {
                "恭喜发财"
            }
        }
        // Starts from the view's current pixel size, or 0 if the view is missing. The fitter also
        // gets a width of 260dp in pixels and a size of 16sp.
        val defaultTextSize = titleView?.textSize?.toInt() ?: 0
        val textSize = TextFitter.findFittingTextSize(
            defaultTextSize, titleText.toString(),
            ViewUtils.dipToPx(this, 260f).toInt(), ViewUtils.spToPx(16f)
        )
        // A non-positive result counts as no fit. In that case only the text is swapped for the
        // fixed fallback and the size is left unchanged.
        if (textSize > 0) {
            titleView?.also {
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                it.text = titleText
            }
        } else {
            titleView?.text = "恭喜发财"
        }

        bindConfirmButton(confirmButton, model)

        // The tag keeps its layout visibility unless its text is non-empty and the fitter, given
        // 100dp and 8sp, returns a positive size.
        if (model.tagText.isNotEmpty()) {
            val defaultTagSize = tagView?.textSize?.toInt() ?: 0
            val tagTextSize = TextFitter.findFittingTextSize(
                defaultTagSize,
                model.tagText,
                ViewUtils.dipToPx(this, 100f).toInt(),
                ViewUtils.spToPx(8f)
            )
            if (tagTextSize > 0) {
                tagView?.also {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize.toFloat())
                    it.text = model.tagText
                    it.visibility = View.VISIBLE
                }
            }
        }
        EventReporter.reportEvent("done_dialog_show", "task_name" to defaultString())
    }

    /**
     * Preloads with an empty JSON object and a callback whose methods do nothing, so preload
     * results are not acted on.
     */
    private fun loadRewardVideo(model: CommonDoneModel) {
        LuckyCatConfigManager.getInstance().preloadRewardVideoAd(
            this,
            model.adRit.toString(),
            JSONObject(),
            RewardAdCallback()
        )
    }

    private class RewardAdCallback : IRewardVideoAdCallback {
        override fun onRewardSuccess(rewardData: RewardData) {
        }

        override fun onRewardFail(errorCode: Int, errMsg: String?, sdkErrorCode: Int) {
        }
    }

    private fun bindConfirmButton(button: TextView?, model: CommonDoneModel) {
        // The ad path needs all four conditions: ad enabled, a non-empty task key, a non-zero rit
        // and a positive amount. It keeps the ConfirmClickListener from initViews. Otherwise
        // DefaultClickListener replaces it, so the button only closes.
        val confirmText =
            if (model.adEnabled && model.taskKey.isNotEmpty() && model.adRit != 0 && model.amount > 0) {
                loadRewardVideo(model)
                "看视频再领最高666金币"

            } else {
                button?.setOnClickListener(DefaultClickListener(this))
                "好的"
            }
        button?.text = confirmText
        // A non-empty buttonText overrides either fixed label only when it fits within 240dp with
        // 12sp passed as the size limit. The click behaviour chosen above stays the same.
        if (model.buttonText.isNotEmpty()) {
            val defaultTextSize = button?.textSize?.toInt() ?: 0
            val textSize = TextFitter.findFittingTextSize(
                defaultTextSize, model.buttonText, ViewUtils.dipToPx(this, 240f).toInt(),
                ViewUtils.spToPx(12f)
            )
            if (textSize > 0) {
                button?.also {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                    it.text = model.buttonText
                }
            }
        }
    }

    /**
     * Closes without setting endStatus, so the dismiss event carries the fallback status.
     */
    private class CloseClickListener(
        val activity: CommonDoneDialogActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.finish()
        }
    }

    private class DefaultClickListener(
        val activity: CommonDoneDialogActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.finish()
        }
    }

    private class ConfirmClickListener(
        val activity: CommonDoneDialogActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // requestRewardAd runs while the activity is still live, because the activity is its
            // context. endStatus must be set before finish, which reads it into the dismiss event.
            activity.run {
                requestRewardAd()
                endStatus = "ad"
                finish()
            }
        }
    }

    private fun requestRewardAd() {
        // The same params object goes to showRewardVideoAd and to the callback, which forwards it
        // to requestTaskDone.
        val params = JSONObject().apply {
            val model = model!!
            put("task_key", model.taskKey)
            put("amount", model.amount)
            put("ad_rit", model.adRit.toString())
            put("ad_alias_position", "box")
        }
        LuckyCatConfigManager.getInstance().showRewardVideoAd(
            this, model!!.adRit.toString(),
            params, "", RewardVideoCallback(params)
        )
    }

    /**
     * Declared inner so it can read model and use the activity for toasts. The ad call keeps it
     * after finish has run.
     */
    private inner class RewardVideoCallback(
        val params: JSONObject
    ): IRewardVideoAdCallback {

        @Volatile
        private var rewarded = false

        @Volatile
        private var awardedAgain = false

        /**
         * Called only with true, from RewardedListener; AwardAgainListener does the same for
         * setAwardedAgain.
         */
        fun setRewarded(value: Boolean) {
            this.rewarded = true
        }

        fun setAwardedAgain(value: Boolean) {
            this.awardedAgain = true
        }

        override fun onRewardSuccess(rewardData: RewardData) {
            // Only a verify-success result acts; every other result code is ignored. Award-again
            // and normal rewards are tracked by separate flags, and requestTaskDone's third
            // argument tells them apart.
            when (rewardData.resultCode) {
                RewardData.RESULT_CODE_VERITY_SUCCESS -> {
                    if (rewardData.isAwardAgain) {
                        if (awardedAgain) {
                            return
                        }
                        TaskRewardHelper.requestTaskDone(
                            model!!.taskKey, params, true, AwardAgainListener()
                        )
                    } else {
                        if (rewarded) {
                            return
                        }
                        TaskRewardHelper.requestTaskDone(
                            model!!.taskKey, params, false, RewardedListener()
                        )
                    }
                }
                else -> {}
            }
        }

        override fun onRewardFail(errorCode: Int, errMsg: String?, sdkErrorCode: Int) {
            // The error JSON goes only into the log line; the user sees a fixed retry toast.
            val errorInfo = JSONObject()
            try {
                errorInfo.put("error_code", errorCode)
                errorInfo.put("error_msg", "start exciting video ad error")
                errorInfo.put("detail_error_sdk", sdkErrorCode)
                errorInfo.put("detail_error_msg", errMsg)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            LuckyCatConfigManager.getInstance().showToast(this@CommonDoneDialogActivity, "播放失败，请稍后重试")
            Logger.error(TAG, "start exciting video ad error, error info = $errorInfo")
        }

        /**
         * A failed grant leaves the flag false, so a later verified success can request the task
         * again.
         */
        private inner class RewardedListener: RewardGrantCallback {
            override fun onRewardGranted(money: RewardMoney) {
                setRewarded(true)
            }

            override fun onRewardFailed(code: Int, errMsg: String) {
            }
        }

        /**
         * Same pattern as RewardedListener, but for the award-again flag.
         */
        private inner class AwardAgainListener: RewardGrantCallback {
            override fun onRewardGranted(money: RewardMoney) {
                setAwardedAgain(true)
            }

            override fun onRewardFailed(code: Int, errMsg: String) {
            }
        }
    }

    /**
     * The dismiss event is sent only when a listener is set, while done_dialog_finish is always
     * reported. super.finish runs last.
     */
    override fun finish() {
        mEventListener?.also {
            val extra = HashMap<String, String>().apply {
                put("end_status", endStatus ?: defaultString())
            }
            it.onEvent("dismiss", extra)
        }
        EventReporter.reportEvent("done_dialog_finish", "task_name" to defaultString())
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the close view's countdown on teardown.
        findViewById<CountDownView?>(R.id.pangrowth_dialog_common_close)?.also {
            it.stopCountDown()
        }
    }

    override fun onBackPressed() {
    }

    companion object {
        const val TAG = "CommonDoneDialogActivity"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this activity. The parcel goes
         * under the key that onCreate reads.
         */
        private fun start(
            context: Context,
            model: CommonDoneModel
        ) {
            val intent = Intent(context, CommonDoneDialogActivity::class.java).also {
                it.putExtra("model", model)
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun placeholder() {

        }

        private fun noop() {
        }

        private fun defaultString() = ""
    }
}
