/*
 * Shows a full-screen sign-in dialog that offers a reward video. It is filled from a
 * RadicalSigninModel and reports show and click events through LuckyCatConfigManager. show() fills
 * the texts, starts the optional close countdown and stores rit, adTaskKey and the callback, which
 * the three click listeners then read. The video button hands rit and adTaskKey to requestAd. Its
 * RewardAdCallback requests the task reward once on verification and reports the outcome to
 * RadicalSigninCallback when the ad closes or fails. Close, skip, ad close and ad failure each
 * dismiss the dialog, and dismiss also stops the countdown.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import org.json.JSONObject

class RadicalSigninDialog(private val mContext: Context) : Dialog(mContext, R.style.pangrowth_luckycat_dialog) {

    companion object {
        const val TAG = "RadicalSigninDialog"

        private fun reportShow() {
            LuckyCatConfigManager.getInstance().sendAppLogEvent("radical_task_show", JSONObject().apply {
                put("task_name", "sign_in")
                put("source", "client")
            })
        }

        /**
         * click_zone is "close" for the close button and for Back, "skip" for the bottom text and
         * "ad" for the video button.
         */
        private fun reportClick(zone: String) {
            LuckyCatConfigManager.getInstance().sendAppLogEvent("radical_task_click", JSONObject().apply {
                put("task_name", "sign_in")
                put("click_zone", zone)
                put("source", "client")
            })
        }
    }

    /**
     * rit and adTaskKey stay null until show() copies them from the model. SigninClickListener
     * refuses to request an ad while rit is null or 0, or while the key is null or empty.
     */
    private var rit: Int? = null

    private var adTaskKey: String? = null

    /**
     * Set in show(). Every listener and ad callback reaches it through a safe call, so events
     * before show() reach no callback.
     */
    private var callback: RadicalSigninCallback? = null

    init {
        // Lay out behind the status bar and keep the status bar translucent
        window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // Only the close button, the skip text, Back or the ad outcome can close the dialog.
        setCanceledOnTouchOutside(false)
        // Back counts as the close button.
        setOnCancelListener {
            reportClick("close")
            callback?.onClose()
        }
        setContentView(R.layout.pangrowth_luckycat_radical_dialog_signin)

        // ownerActivity is set only when the dialog is built from an Activity; any other Context
        // leaves it unset.
        if (mContext is Activity) {
            ownerActivity = mContext
        }

        // The views exist only after setContentView, so binding must come after it.
        bindClickListeners()
    }

    private fun bindClickListeners() {
        findViewById<CountDownView>(R.id.iv_close).setOnClickListener(CloseClickListener(this))
        findViewById<FrameLayout>(R.id.fl_video_btn).setOnClickListener(SigninClickListener(this))
        findViewById<TextView>(R.id.tittle_msg).setOnClickListener(MsgClickListener(this))
    }

    /**
     * The same extraInfo object, carrying ad_rit, goes to the ad call and later, through
     * RewardAdCallback, to requestTaskDone, so both see the same rit.
     */
    private fun requestAd(adRit: String, adTaskKey: String) {
        val extraInfo = JSONObject().apply { put("ad_rit", adRit) }
        LuckyCatConfigManager.getInstance().showRewardVideoAd(
            mContext,
            adRit,
            extraInfo,
            "sign_in",
            RewardAdCallback(adTaskKey, extraInfo)
        )
    }

    fun show(radicalSigninModel: RadicalSigninModel, callback: RadicalSigninCallback) {
        reportShow()

        // Close type 0 shows no countdown. Any other type starts one with the configured duration,
        // and the second argument is true only for type 1.
        if (FeatureSwitch.getDialogCloseType() != 0) {
            findViewById<CountDownView>(R.id.iv_close).startCountDown(
                FeatureSwitch.getDialogCloseCountDown(),
                FeatureSwitch.getDialogCloseType() == 1
            )
        }

        // Each text is replaced only when the model value is non-empty, so an empty value keeps
        // the layout's own text.
        if (radicalSigninModel.displayTop.isNotEmpty()) {
            findViewById<TextView>(R.id.title_top).text = radicalSigninModel.displayTop
        }

        if (radicalSigninModel.displayMiddle.isNotEmpty()) {
            findViewById<TextView>(R.id.title_middle).text = radicalSigninModel.displayMiddle
        }

        if (radicalSigninModel.displayBtn.isNotEmpty()) {
            findViewById<TextView>(R.id.title_btn).text = radicalSigninModel.displayBtn
        }

        // Only reward types "gold" and "rmb" change the unit label; any other type keeps the
        // layout's text.
        if (radicalSigninModel.rewardType == "gold") {
            findViewById<TextView>(R.id.tv_gold).text = "金币"
        } else if (radicalSigninModel.rewardType == "rmb") {
            findViewById<TextView>(R.id.tv_gold).text = "现金"
        }

        // An amount of "0" keeps the layout's default maximum, while "88" is shown as 88.
        if (radicalSigninModel.amount.isNotEmpty() && radicalSigninModel.amount.toInt() != 0) {
            findViewById<TextView>(R.id.tv_max).text = radicalSigninModel.amount
        }

        if (radicalSigninModel.displayBottom.isNotEmpty()) {
            findViewById<TextView>(R.id.tittle_msg).text = radicalSigninModel.displayBottom
        }

        // These are stored on every show, so reusing the dialog replaces the previous rit, task
        // key and callback.
        this.rit = radicalSigninModel.rit
        this.adTaskKey = radicalSigninModel.adTaskKey
        this.callback = callback

        super.show()
    }

    override fun dismiss() {
        // Stops the close countdown so it does not keep running after the dialog is gone. Cancel
        // through Back also ends here, because Dialog.cancel dismisses.
        findViewById<CountDownView>(R.id.iv_close).stopCountDown()
        super.dismiss()
    }

    /**
     * One instance is created per ad request, so the two guard flags and isSuccess start fresh for
     * each video.
     */
    inner class RewardAdCallback(
        private val adTaskKey: String,
        private val extraInfo: JSONObject
    ) : IRewardVideoAdCallback {

        @Volatile
        private var taskDoneRequested = false

        @Volatile
        private var awardAgainSeen = false

        private var isSuccess = false

        override fun onRewardSuccess(rewardData: RewardData) {
            when (rewardData.resultCode) {
                RewardData.RESULT_CODE_VERITY_SUCCESS -> {
                    // The first verified reward that is not a repeat award requests the task
                    // reward. taskDoneRequested makes later verifications of the same ad return
                    // early.
                    if (!rewardData.isAwardAgain) {
                        if (taskDoneRequested) return
                        TaskRewardHelper.requestTaskDone(
                            adTaskKey,
                            extraInfo,
                            false,
                            RewardMoneyCallback()
                        )
                        taskDoneRequested = true
                    } else {
                        if (awardAgainSeen) return
                        awardAgainSeen = true
                    }
                }

                // isSuccess is true only if RewardMoneyCallback reported a grant before the ad
                // closed. Result codes other than verify-success and close are ignored.
                RewardData.RESULT_CODE_CLOSE -> {
                    callback?.onRewardClose(isSuccess)
                    dismiss()
                }
            }
        }

        /**
         * A failed ad notifies the callback through onRewardFail and closes the dialog.
         */
        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
            Logger.error(TAG, "startExcitingVideoAdV2 error $errorCode, $errorMsg")
            callback?.onRewardFail()
            dismiss()
        }

        inner class RewardMoneyCallback : RewardGrantCallback {
            override fun onRewardGranted(reward: RewardMoney) {
                Logger.info(TAG, "onSuccess")
                // Marks the enclosing RewardAdCallback so that the close event reports success; a
                // failed grant leaves it false.
                this@RewardAdCallback.isSuccess = true
            }

            override fun onRewardFailed(errCode: Int, errMsg: String) {
                Logger.error(TAG, "onFail $errCode $errMsg")
            }
        }
    }

    /**
     * The close: the user declines the video, so the sign-in is cancelled.
     */
    private class CloseClickListener(private val dialog: RadicalSigninDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            reportClick("close")
            dialog.callback?.onClose()
            dialog.dismiss()
        }
    }

    /**
     * The bottom text ("skip"): signs in without the video.
     */
    private class MsgClickListener(private val dialog: RadicalSigninDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            reportClick("skip")
            dialog.callback?.onSkip()
            dialog.dismiss()
        }
    }

    private class SigninClickListener(private val dialog: RadicalSigninDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            reportClick("ad")
            // The click is logged before the checks. A click with no rit or task key is still
            // reported, but it does nothing and leaves the dialog open.
            val adRit = dialog.rit ?: return
            if (adRit == 0 || dialog.adTaskKey.isNullOrEmpty()) return
            // The dialog stays open while the video plays; RewardAdCallback dismisses it on close
            // or failure.
            dialog.requestAd(adRit.toString(), dialog.adTaskKey ?: "")
        }
    }
}
