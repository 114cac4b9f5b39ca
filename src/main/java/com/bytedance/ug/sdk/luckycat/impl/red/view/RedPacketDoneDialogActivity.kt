/*
 * Shows a modal dialog activity once a red packet reward is done. It displays the formatted amount
 * and one action button whose job bindModel picks from the model: withdraw, watch another rewarded
 * video, or a plain confirm. The static start method passes a CommonDoneModel through the intent,
 * onCreate reads it back, and bindModel attaches the listener that matches. Outside taps and the
 * back key are ignored, so the close view or the button are the ways out. Most exits report
 * onDismiss and an EndStatus to RedManager, while the ad path keeps the dialog open and grants
 * rewards through ExcitingAdCallback.
 */
package com.bytedance.ug.sdk.luckycat.impl.red.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import com.bytedance.ug.sdk.luckycat.api.redpacket.DialogType
import com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import com.bytedance.ug.sdk.luckycat.impl.withdraw.view.WithDrawResultDialogActivity
import com.tt.ug.luckycat.game.AmountUtils
import com.tt.ug.luckycat.game.CommonDoneModel
import com.tt.ug.luckycat.game.FeatureSwitch
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.RedPacketTracker
import com.tt.ug.luckycat.game.RewardGrantCallback
import com.tt.ug.luckycat.game.TaskRewardHelper
import com.tt.ug.luckycat.game.TextFitter
import com.tt.ug.luckycat.game.ViewUtils
import com.tt.ug.luckycat.game.WithdrawManager
import com.tt.ug.luckycat.game.isWithdrawable
import org.json.JSONException
import org.json.JSONObject

class RedPacketDoneDialogActivity : Activity() {

    companion object {
        const val TAG = "RedPacketDoneDialogActivity"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity. If
         * startActivity throws, the flow still gets STATUS_UNKNOWN as its end status even though
         * no dialog was shown.
         */
        fun start(context: Context, model: CommonDoneModel) {
            try {
                val intent = Intent(context, RedPacketDoneDialogActivity::class.java)
                intent.putExtra("model", model)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Throwable) {
                RedManager.onEnd(EndStatus.STATUS_UNKNOWN)
            }
        }
    }

    /**
     * Set by bindModel and read later by requestRewardAd and ExcitingAdCallback. It stays null
     * when the intent carried no model.
     */
    private var model: CommonDoneModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pangrowth_luckycat_dialog_red_done)
        // Together with the empty onBackPressed, this leaves only the close view and the action
        // button as ways to dismiss the dialog.
        setFinishOnTouchOutside(false)
        // Portrait is requested only below Android O. On O and later the requested orientation is
        // left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val model = intent?.getParcelableExtra<CommonDoneModel>("model")
        // A missing model ends the flow with STATUS_UNKNOWN. finish() does not return, so the
        // close listener and countdown below are still set up in this call.
        if (model == null) {
            RedManager.onEnd(EndStatus.STATUS_UNKNOWN)
            finish()
        } else {
            bindModel(model)
            // onShow is reported only after a model has been bound.
            RedManager.onShow(DialogType.RED_DONE)
        }
        // The close view reports in a fixed order: close click, finish, dismiss, then USER_CANCEL
        // as the end status.
        findViewById<CountDownView>(R.id.pangrowth_dialog_redpacket_done_close)?.setOnClickListener {
            RedManager.onCloseClick(DialogType.RED_DONE)
            finish()
            RedManager.onDismiss(DialogType.RED_DONE)
            RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_USER_CANCEL)
        }

        // Close type 0 skips the countdown. Any other value starts one for
        // getDialogCloseCountDown(), and the second argument is true only when the type is 1.
        if (FeatureSwitch.getDialogCloseType() != 0) {
            findViewById<CountDownView>(R.id.pangrowth_dialog_redpacket_done_close)?.startCountDown(
                    FeatureSwitch.getDialogCloseCountDown(),
                    FeatureSwitch.getDialogCloseType() == 1
            )
        }
    }

    override fun onBackPressed() {
        // forbid
    }

    /**
     * The countdown is stopped here so it does not keep running after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<CountDownView>(R.id.pangrowth_dialog_redpacket_done_close)?.stopCountDown()
    }

    /**
     * The title keeps its layout text unless titleType is non-zero. The amount text is always set
     * from AmountUtils.formatAmount.
     */
    private fun bindModel(model: CommonDoneModel) {
        this.model = model
        if (model.titleType != 0) {
            findViewById<TextView>(R.id.dialog_redpacket_done_title)?.text = "恭喜发财"
        }
        findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_money_text)?.text = AmountUtils.formatAmount(model.moneyAmount)
        // In the withdraw branch the size is fitted to the label shown, withdrawButtonText. When no
        // fitting size is found (0 or less, also for an empty label), the fixed label is shown at
        // the layout size.
        if (model.isWithdrawable()) {
            // TextView.textSize is in pixels, so the start size, the 240dp width limit and the
            // 12sp floor passed to the fitter are all pixel values. The start size is 0 when the
            // button view is missing.
            val textFontSize = findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_btn)?.textSize?.toInt() ?: 0
            val fitSize = TextFitter.findFittingTextSize(textFontSize, model.withdrawButtonText, ViewUtils.dipToPx(this, 240f).toInt(), ViewUtils.spToPx(12f))
            if (fitSize > 0) {
                findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_btn)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitSize.toFloat())
                findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_btn)?.text = model.withdrawButtonText
            } else {
                findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_btn)?.text = "立即提现"
            }
            // The path value here is computed the same way as in the click event, so show and
            // click events can be paired: "coin" when the flow came from H5, "app" otherwise.
            LuckyCatConfigManager.getInstance().sendAppLogEvent("withdraw_new_redpack_show", JSONObject().apply {
                put("path", if (RedManager.isFromH5) "coin" else "app")
            })
            findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_btn)?.setOnClickListener(WithdrawClickListener(this, model))
        } else {
            // Outside the withdraw branch, pangrowth_dialog_tag and the tip are hidden. The
            // separate pangrowth_tv_dialog_red_done_tag may still be shown below.
            findViewById<TextView>(R.id.pangrowth_dialog_tag)?.visibility = View.GONE
            findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_tip)?.visibility = View.GONE
            val btnText: String
            // The ad-again button is offered only when all four conditions hold. For example, with
            // canWatchAd true, a non-empty taskKey and adRit 1001 but an amount of 0, the plain
            // confirm button is shown instead. The video is preloaded as soon as the button is
            // bound.
            if (model.canWatchAd && model.taskKey.isNotEmpty() && model.adRit != 0 && model.amount > 0) {
                btnText = "看视频再领最高666金币"
                trackAdAgainShow()
                requestRewardVideo(model)
                findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_btn)?.setOnClickListener(AdAgainClickListener(this))
            } else {
                btnText = "好的"
                findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_btn)?.setOnClickListener(DefaultClickListener(this))
            }
            // The default label is set first. A non-empty buttonText replaces it only when a
            // fitting size is found, and otherwise the default label stays at the layout size.
            findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_btn)?.text = btnText
            if (model.buttonText.isNotEmpty()) {
                val textFontSize = findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_btn)?.textSize?.toInt() ?: 0
                val fitSize = TextFitter.findFittingTextSize(textFontSize, model.buttonText, ViewUtils.dipToPx(this, 240f).toInt(), ViewUtils.spToPx(12f))
                if (fitSize > 0) {
                    findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_btn)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitSize.toFloat())
                    findViewById<TextView>(R.id.pangrowth_dialog_redpacket_done_btn)?.text = model.buttonText
                }
            }
            // The tag is made visible only when tagText fits within 100dp at 8sp or more.
            // Otherwise the view keeps its layout visibility and text.
            if (model.tagText.isNotEmpty()) {
                val tagFontSize = findViewById<TextView>(R.id.pangrowth_tv_dialog_red_done_tag)?.textSize?.toInt() ?: 0
                val fitTagSize = TextFitter.findFittingTextSize(tagFontSize, model.tagText, ViewUtils.dipToPx(this, 100f).toInt(), ViewUtils.spToPx(8f))
                if (fitTagSize > 0) {
                    findViewById<TextView>(R.id.pangrowth_tv_dialog_red_done_tag)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTagSize.toFloat())
                    findViewById<TextView>(R.id.pangrowth_tv_dialog_red_done_tag)?.text = model.tagText
                    findViewById<TextView>(R.id.pangrowth_tv_dialog_red_done_tag)?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Sent when the ad-again button is bound. The click event below carries the same task_name so
     * the two can be matched.
     */
    private fun trackAdAgainShow() {
        LuckyCatConfigManager.getInstance().sendAppLogEvent("inspire_ad_again_show", JSONObject().apply {
            put("task_name", "newbie_redpack")
        })
    }

    private fun trackAdAgainClick() {
        LuckyCatConfigManager.getInstance().sendAppLogEvent("inspire_ad_again_click", JSONObject().apply {
            put("task_name", "newbie_redpack")
        })
    }

    /**
     * The slot id is passed as a string with empty extras. RewardAdCallback ignores both outcomes,
     * so a failed preload has no visible effect here.
     */
    private fun requestRewardVideo(model: CommonDoneModel) {
        LuckyCatConfigManager.getInstance().preloadRewardVideoAd(this, model.adRit.toString(), JSONObject(), RewardAdCallback())
    }

    /**
     * Called only from AdAgainClickListener, which bindModel attaches after storing model, so
     * model is set by then. The same adParams object is sent when showing the ad and, through
     * ExcitingAdCallback, with the task-done request.
     */
    private fun requestRewardAd() {
        val adParams = JSONObject().apply {
            put("task_key", model!!.taskKey)
            put("amount", model!!.amount)
            put("ad_rit", model!!.adRit.toString())
            put("ad_alias_position", "box")
        }

        LuckyCatConfigManager.getInstance().showRewardVideoAd(this, model!!.adRit.toString(), adParams, "newbie_redpack",
                ExcitingAdCallback(this, adParams))
    }

    /**
     * Used only for the preload, whose result this dialog does not act on.
     */
    class RewardAdCallback : IRewardVideoAdCallback {
        override fun onRewardSuccess(rewardData: RewardData) {
            // do nothing
        }

        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
            // do nothing
        }
    }

    /**
     * Starts a withdraw of the model's withdrawAmount under withdrawTaskKey. It closes the dialog
     * for each result the callback's when handles.
     */
    class WithdrawClickListener(
            private val mDialogActivity: RedPacketDoneDialogActivity,
            private val mModel: CommonDoneModel,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            LuckyCatConfigManager.getInstance().sendAppLogEvent("withdraw_new_redpack_click", JSONObject().apply {
                put("path", if (RedManager.isFromH5) "coin" else "app")
            })

            // The click is reported to RedManager and the tracker before goWithdraw runs, and
            // reportWithdrawEnd closes that pair in onResult.
            RedManager.onClick(DialogType.RED_DONE, "withdraw")
            RedPacketTracker.reportWithdrawStart()
            Logger.debug(RedManager.TAG, "done click withdraw")
            val params = mutableMapOf<String, String>()
            // The source marker is added only for flows from H5, which matches the path value
            // logged above.
            if (RedManager.isFromH5) {
                params["pangrowth_luckycat_source"] = "1"
            }
            WithdrawManager.goWithdraw(mDialogActivity, WithdrawManager.EnterFrom.RED_PACKET, mModel.withdrawAmount, mModel.withdrawTaskKey,
                    params,
                    object : WithdrawManager.WithdrawCallback {
                        // reportWithdrawEnd is called once per result before branching, so every
                        // result is tracked even if no branch matches.
                        override fun onResult(result: WithdrawManager.WithdrawResult) {
                            Logger.debug(RedManager.TAG, "done click withdraw end $result")
                            RedPacketTracker.reportWithdrawEnd(result)
                            when (result) {
                                // On success the result dialog is started from the config's
                                // context and the dialog is dismissed. This is the only branch
                                // that sends no onEnd.
                                WithdrawManager.WithdrawResult.WITHDRAW_SUCCESS_DIALOG -> {
                                    val config = LuckyCatConfigManager.getInstance()
                                    WithDrawResultDialogActivity.start(config.context, mModel.withdrawAmount)
                                    RedManager.onDismiss(DialogType.RED_DONE)
                                    mDialogActivity.finish()
                                }
                                // An account that is not logged in ends the flow without opening
                                // the withdraw schema, unlike the failure branches below.
                                WithdrawManager.WithdrawResult.WITHDRAW_CANCEL_NOT_LOGIN -> {
                                    RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_CANCEL_NOT_LOGIN)
                                    RedManager.onDismiss(DialogType.RED_DONE)
                                    mDialogActivity.finish()
                                }
                                // The five failure results share one sequence: open the withdraw
                                // schema, report the matching EndStatus, dismiss, finish. Only the
                                // status differs between them.
                                WithdrawManager.WithdrawResult.WITHDRAW_FAIL -> {
                                    WithdrawManager.openWithdrawSchema(mDialogActivity)
                                    RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_FAIL)
                                    RedManager.onDismiss(DialogType.RED_DONE)
                                    mDialogActivity.finish()
                                }
                                WithdrawManager.WithdrawResult.WITHDRAW_WX_AUTH_FAIL -> {
                                    WithdrawManager.openWithdrawSchema(mDialogActivity)
                                    RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_WX_AUTH_FAIL)
                                    RedManager.onDismiss(DialogType.RED_DONE)
                                    mDialogActivity.finish()
                                }
                                WithdrawManager.WithdrawResult.WITHDRAW_WX_NO_INSTALL -> {
                                    WithdrawManager.openWithdrawSchema(mDialogActivity)
                                    RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_WX_NO_INSTALL)
                                    RedManager.onDismiss(DialogType.RED_DONE)
                                    mDialogActivity.finish()
                                }
                                WithdrawManager.WithdrawResult.WITHDRAW_WX_NO_PARAMS -> {
                                    WithdrawManager.openWithdrawSchema(mDialogActivity)
                                    RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_WX_NO_PARAMS)
                                    RedManager.onDismiss(DialogType.RED_DONE)
                                    mDialogActivity.finish()
                                }
                                WithdrawManager.WithdrawResult.WITHDRAW_TIMEOUT -> {
                                    WithdrawManager.openWithdrawSchema(mDialogActivity)
                                    RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_TIMEOUT)
                                    RedManager.onDismiss(DialogType.RED_DONE)
                                    mDialogActivity.finish()
                                }
                                // Privacy consent declined: the withdraw is dropped and the
                                // reward kept, as when the user closes the dialog.
                                WithdrawManager.WithdrawResult.WITHDRAW_WX_AUTH_DISAGREE -> {
                                    RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_USER_CANCEL)
                                    RedManager.onDismiss(DialogType.RED_DONE)
                                    mDialogActivity.finish()
                                }
                            }
                        }

                    })
        }

    }

    /**
     * Confirms and closes with the same reporting order as the close view: click, finish, dismiss,
     * USER_CANCEL.
     */
    class DefaultClickListener(
            private val mDialogActivity: RedPacketDoneDialogActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            RedManager.onClick(DialogType.RED_DONE, "default")
            mDialogActivity.finish()
            RedManager.onDismiss(DialogType.RED_DONE)
            RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_USER_CANCEL)
        }
    }

    /**
     * The dialog stays open after the ad starts, so the button can be tapped again. Each tap
     * builds a new ExcitingAdCallback with fresh reward flags.
     */
    class AdAgainClickListener(
            private val mDialogActivity: RedPacketDoneDialogActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            RedManager.onClick(DialogType.RED_DONE, "watch_ad")
            mDialogActivity.trackAdAgainClick()
            mDialogActivity.requestRewardAd()
        }
    }

    class ExcitingAdCallback(
            private val mDialogActivity: RedPacketDoneDialogActivity,
            private val mAdParams: JSONObject) : IRewardVideoAdCallback {

        @Volatile
        private var firstRewardDone = false

        @Volatile
        private var secondRewardDone = false

        /**
         * Only verified results count, and isAwardAgain picks which flag guards the request. For
         * example, a verified first reward calls doRequestTaskDone(false). Once that grant sets
         * firstRewardDone, any later first-reward callback returns early, while a verified second
         * reward can still go through once.
         */
        override fun onRewardSuccess(rewardData: RewardData) {
            if (rewardData.resultCode != RewardData.RESULT_CODE_VERITY_SUCCESS) {
                return
            }

            if (!rewardData.isAwardAgain) {
                if (firstRewardDone) {
                    return
                }
                doRequestTaskDone(mAdParams, false)
            } else {
                if (secondRewardDone) {
                    return
                }
                doRequestTaskDone(mAdParams, true)
            }
        }

        // The matching flag is set only once the reward has been granted
        private fun doRequestTaskDone(adParams: JSONObject, isSecondReward: Boolean) {
            // The task key comes from the activity's model, and adParams is the same object built
            // in requestRewardAd.
            TaskRewardHelper.requestTaskDone(
                    mDialogActivity.model!!.taskKey,
                    adParams,
                    isSecondReward,
                    object : RewardGrantCallback {
                        override fun onRewardGranted(reward: RewardMoney) {
                            if (isSecondReward) {
                                secondRewardDone = true
                            } else {
                                firstRewardDone = true
                            }
                        }

                        // The flag stays false on failure, so a later verified callback of the
                        // same kind sends the request again.
                        override fun onRewardFailed(errorCode: Int, errMsg: String) {
                            // do nothing
                        }
                    },
                    mutableMapOf<String, String>().apply {
                        if (RedManager.isFromH5) {
                            this["pangrowth_luckycat_source"] = "1"
                        }
                    }
            )
        }

        /**
         * adInfo is built only for the error log. error_msg holds fixed text while the SDK's own
         * message goes into detail_error_msg. The user sees a toast and the dialog stays open for
         * another try.
         */
        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
            val adInfo = JSONObject()
            try {
                adInfo.apply {
                    put("error_code", errorCode)
                    put("error_msg", "start exciting video ad error")
                    put("detail_error_sdk", sdkErrorCode)
                    put("detail_error_msg", errorMsg)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            LuckyCatConfigManager.getInstance().showToast(mDialogActivity, "播放失败，请稍后重试")
            Logger.error("CommonDoneDialogActivity", "start exciting video ad error, error info = $adInfo")
        }

    }

}
