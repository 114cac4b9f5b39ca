/*
 * Shows a full-screen red-packet dialog built from a parceled RedPopupModel. It animates the
 * pop-in, plays a short sound, and lets the user either open the packet or close it through a
 * retain popup. Opening cancels the pulse and locks every button. If the model needs login and the
 * user is not logged in, login comes first; then the task-done result is requested. That result
 * leads to an automatic withdraw, a withdraw-result screen or a done dialog, each started after
 * this activity finishes. RedManager hears show, click, dismiss and end status along the exit
 * paths, while musicPrepared and pendingPlay coordinate a 250ms timer with asynchronous media
 * preparation.
 */
package com.bytedance.ug.sdk.luckycat.impl.red.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.api.redpacket.DialogType
import com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import com.bytedance.ug.sdk.luckycat.impl.widget.RedReflectView
import com.bytedance.ug.sdk.luckycat.impl.widget.rollingtextview.RollingTextView
import com.bytedance.ug.sdk.luckycat.impl.withdraw.view.WithDrawResultDialogActivity
import com.tt.ug.luckycat.game.AmountUtils
import com.tt.ug.luckycat.game.CharStrategyFactory
import com.tt.ug.luckycat.game.CommonDoneModel
import com.tt.ug.luckycat.game.FeatureSwitch
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.LuckyCatSdk
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.RedPacketEventListener
import com.tt.ug.luckycat.game.RedPacketTracker
import com.tt.ug.luckycat.game.RedPopupApi
import com.tt.ug.luckycat.game.RedPopupModel
import com.tt.ug.luckycat.game.RewardTaskApi
import com.tt.ug.luckycat.game.SecCallbackHolder
import com.tt.ug.luckycat.game.TextFitter
import com.tt.ug.luckycat.game.ViewUtils
import com.tt.ug.luckycat.game.WithdrawManager
import com.tt.ug.luckycat.game.isRewardSuccess
import org.json.JSONObject

class RedPacketDialogActivity : Activity() {

    /**
     * Set only in onCreate when the intent carries a model; onOpenRedPacket reads its needLogin
     * flag, so opening relies on a model having been found.
     */
    private lateinit var mModel: RedPopupModel
    /**
     * Set to true on the main looper once the player has prepared; DelayedPlayRunnable starts
     * playback at once only when this is already true.
     */
    private var musicPrepared = false
    /**
     * Keeps the endless open-button pulse so onOpenRedPacket can cancel it; stays null until
     * setupWithModel runs.
     */
    private var openAnimator: Animator? = null
    /**
     * Created in playRedPacketSound and released and cleared in onPause, so any later start call
     * on it does nothing.
     */
    private var player: MediaPlayer? = null

    /**
     * This is set when the 250ms timer fires before the player is prepared. onPrepared then starts
     * playback and clears it. Every access happens on the main looper.
     */
    private var pendingPlay = false

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pangrowth_luckycat_dialog_big_red_packet)
        // Together with the empty onBackPressed, this keeps outside touches and the back key from
        // dismissing the dialog, so only its buttons end it.
        setFinishOnTouchOutside(false)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // android 8以下禁止横竖屏切换
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val model = intent?.getParcelableExtra<RedPopupModel>("model")
        if (model != null) {
            mModel = model
            setupWithModel(model)
            RedManager.onShow(DialogType.RED_PACKET)
        } else {
            // 统一处理参数不对的情况
            RedManager.onEnd(EndStatus.STATUS_UNKNOWN)
            finish()
        }
        // Runs whether or not a model was found, so the show scene is reported even for a dialog
        // that finishes at once.
        SecCallbackHolder.reportScene("red_packet_show")

    }

    /**
     * Binds clicks and starts preparing the sound before any animation, so the player has the
     * 250ms delay to get ready. It then marks the message read, fits the title, and starts all
     * timed animators at the same moment.
     */
    private fun setupWithModel(model: RedPopupModel) {
        bindMainClicks()
        playRedPacketSound()
        (RedManager.readKey?.takeIf { it.isNotBlank() }
            ?: model.dialogKey.takeIf { it.isNotBlank() })?.let {
            // The key comes from RedManager.readKey when that is not blank, else from
            // model.dialogKey when not blank; when both are blank no read request is sent.
            val map = mutableMapOf<String, String>()
            if (RedManager.isFromH5) {
                map["pangrowth_luckycat_source"] = "1"
            }
            RedPopupApi.markMessageRead(map, it)
        }
        LuckyCatConfigManager.getInstance().sendAppLogEvent("new_user_task_show", pathObject())
        "恭喜！你收到一个现金红包".let {
            // The fallback title is used when displayTitle is empty or when the fitter returns no
            // positive size. Only the fitted case changes the text size, set in pixels, from the
            // fitter given the current size, a 260dp width and 14sp.
            val msg = model.displayTitle.takeIf { title -> title.isNotEmpty() } ?: it
            val textView = findViewById<TextView>(R.id.dialog_redpacket_title)
            val size = TextFitter.findFittingTextSize(
                textView?.textSize?.toInt() ?: 0,
                msg,
                ViewUtils.dipToPx(this, 260f).toInt(),
                ViewUtils.spToPx(14f)
            )
            if (size > 0) {
                textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
                textView?.text = msg
            } else {
                textView?.text = it
            }
        }
        findViewById<TextView>(R.id.pangrowth_dialog_tag)?.text =
            "提现秒到账"
        findViewById<TextView>(R.id.pangrowth_dialog_redpacket_money_unit)?.text =
            "元"


        // 元素逐项展示的时序位置需要严格把控
        // 1. [0 - 400ms] 红包主体弹出
        createPopInAnimators().forEach {
            it.start()
        }
        // 2. 开按钮呼吸动画，480ms往复循环，开红包时取消
        openAnimator = createOpenPulseAnimator().also { it.start() }
        // 3. [480ms - 1000ms] 标签放大
        createTagAnimators().forEach { it.start() }
        // 4. [0 - 1100ms] 反光进度
        createProgressAnimator().start()
        // 5. 250ms后播放音效
        Handler(Looper.getMainLooper()).postDelayed(DelayedPlayRunnable(), 250L)

        // The amount is scaled by 100 before each AmountUtils call, and the same scaled value
        // decides below whether the dot shows.
        val leadingDigit = AmountUtils.getLeadingDigit(model.amount * 100)
        val decimalDigit = AmountUtils.getDecimalDigit(model.amount * 100)

        val leadingDigitOrder = digitList(leadingDigit)
        val decimalDigitOrder = digitList(decimalDigit)
        // Both rolling views share this curve but run 1000ms and 1200ms, so the decimal part
        // settles 200ms after the leading part.
        val interpolator = PathInterpolator(0.28f, 0.04f, 0.38f, 1.06f)
        findViewById<RollingTextView>(R.id.pangrowth_dialog_redpacket_money_text1)?.apply {
            setAnimationDuration(1000)
            setAnimationInterpolator(interpolator)
            this.setCharStrategy(CharStrategyFactory.create(1.0))
            addCharOrder(leadingDigitOrder.joinToString(""))
            // Setting the first char of the order before assigning the text makes the view roll
            // from that start through the added order to the target, which digitList places last.
            setText(leadingDigitOrder.first().toString())
            text = leadingDigit.toString()
        }

        findViewById<RollingTextView>(R.id.pangrowth_dialog_redpacket_money_text2)?.apply {
            setAnimationDuration(1200)
            setAnimationInterpolator(interpolator)
            this.setCharStrategy(CharStrategyFactory.create(1.0))
            addCharOrder(decimalDigitOrder.joinToString(""))
            setText(decimalDigitOrder.first().toString())
            text = decimalDigit.toString()
        }
        // The dot is shown only when isUnderTen holds for the scaled amount; otherwise it is
        // removed from the layout.
        findViewById<TextView>(R.id.pangrowth_dialog_redpacket_money_text_dot)?.visibility =
            if (AmountUtils.isUnderTen(model.amount * 100)) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    // 打乱0-9，目标数字放在首位，取6个后倒序作为滚动序列
    private fun digitList(digit: Int): List<Int> {
        // Example for digit 5: shuffled [3,7,0,9,1,5,2,8,4,6] becomes [5,3,7,0,9,1,2,8,4,6] after
        // the move to the front. Taking six gives [5,3,7,0,9,1], and reversing gives
        // [1,9,0,7,3,5]. The roll therefore starts at 1 and stops on 5.
        return digit.let {
            (0..9).toMutableList().apply { shuffle() }
                .apply {
                    remove(it)
                    add(0, it)
                }
                .take(6)
                .reversed()
        }
    }

    private fun bindMainClicks() {
        findViewById<CountDownView>(R.id.pangrowth_dialog_redpacket_close)?.setOnClickListener(
            CloseClickListener()
        )

        // Close type 0 leaves the close button without a countdown; any other type starts one with
        // the configured count, passing true only for type 1.
        if (FeatureSwitch.getDialogCloseType() != 0) {
            findViewById<CountDownView>(R.id.pangrowth_dialog_redpacket_close)?.startCountDown(
                FeatureSwitch.getDialogCloseCountDown(),
                FeatureSwitch.getDialogCloseType() == 1
            )
        }


        findViewById<FrameLayout>(R.id.fl_pangrowth_luckycat_open)
            ?.setOnClickListener(
                OpenClickListener()
            )

        // The retain popup buttons are bound now, although that popup stays hidden until a close
        // click reveals it.
        bindBottomButtons()

    }

    private fun bindBottomButtons() {
        findViewById<TextView>(R.id.pangrowth_abandon_tv)?.setOnClickListener(
            RetainCloseClickListener()
        )
        findViewById<TextView>(R.id.pangrowth_continue_tv)?.setOnClickListener(
            RetainContinueClickListener()
        )
        findViewById<Button>(R.id.pangrowth_close_btn)?.setOnClickListener(
            RetainCloseButtonClickListener()
        )
    }

    private fun showRetainPopup() {
        // 动画逐步消失，挽留弹窗逐步出现
        findViewById<CountDownView>(R.id.pangrowth_dialog_redpacket_close).setOnClickListener(null)
        findViewById<FrameLayout>(R.id.fl_pangrowth_luckycat_open).setOnClickListener(null)
        // Close and open listeners are detached first, so neither can fire during the swap. The
        // packet fades to 0.2 in 150ms, then RetainFadeListener hides it and fades the retain
        // popup in over another 150ms, about 300ms in all.
        findViewById<RelativeLayout>(R.id.pangrowth_dialog_redpacket_ll)
            .animate().alpha(0.2f).setDuration(150).setListener(RetainFadeListener())
        LuckyCatConfigManager.getInstance()
            .sendAppLogEvent("new_user_task_retain_popup_show", pathObject())
    }

    /**
     * Only the end callback acts; the start, cancel and repeat callbacks are empty.
     */
    inner class RetainFadeListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {
        }

        /**
         * GONE frees the packet's space before the retain popup is shown in its place.
         */
        override fun onAnimationEnd(animation: Animator?) {
            findViewById<RelativeLayout>(R.id.pangrowth_dialog_redpacket_ll).visibility = View.GONE
            fadeInRetainDialog()
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationRepeat(animation: Animator?) {
        }

    }

    /**
     * Starting at 0.2 matches the alpha the packet faded to, so the two fades meet at the same
     * level.
     */
    private fun fadeInRetainDialog() {
        val retainDialog = findViewById<RelativeLayout>(R.id.retain_dialog)
        retainDialog.alpha = 0.2f
        retainDialog.visibility = View.VISIBLE
        retainDialog.animate().alpha(1f).setDuration(150).start()
    }

    // 时长400ms
    private fun createPopInAnimators(): List<Animator> {
        // Scale is zeroed before the animators exist, so the packet stays invisible until the
        // caller starts them.
        val target = findViewById<RelativeLayout>(R.id.pangrowth_dialog_redpacket_ll)
        target.scaleX = 0f
        target.scaleY = 0f
        // Over the 400ms run, scale climbs from 0 to 1.19 at 220ms, drops to 1.05 at 310ms, and
        // settles at 1.09 at 400ms. The same keyframes drive both axes.
        val keyframe1 = Keyframe.ofFloat(0f, 0f)
        val keyframe2 = Keyframe.ofFloat(0.55f, 1.19f)
        val keyframe3 = Keyframe.ofFloat(0.775f, 1.05f)
        val keyframe4 = Keyframe.ofFloat(1.0f, 1.09f)
        val scaleX = PropertyValuesHolder.ofKeyframe(
            View.SCALE_X,
            keyframe1, keyframe2, keyframe3, keyframe4
        )
        val scaleY = PropertyValuesHolder.ofKeyframe(
            View.SCALE_Y,
            keyframe1, keyframe2, keyframe3, keyframe4
        )
        // Two separate animators are returned instead of a set; they stay in step only because the
        // caller starts both at once with equal durations.
        return listOf(
            ObjectAnimator.ofPropertyValuesHolder(target, scaleX).setDuration(400L),
            ObjectAnimator.ofPropertyValuesHolder(target, scaleY).setDuration(400L)
        )
    }

    // 单程480ms，往复循环
    private fun createOpenPulseAnimator(): Animator {

        val target = findViewById<FrameLayout>(R.id.fl_pangrowth_luckycat_open)
        // Each axis goes from 1.33 to 1.0 in 480ms and then back, repeating without end until
        // onOpenRedPacket cancels the set.
        return AnimatorSet().apply {
            val objectAnimatorX =
                ObjectAnimator.ofFloat(target, View.SCALE_X, 1.33f, 1.0f).setDuration(480L)
            objectAnimatorX.repeatCount = ObjectAnimator.INFINITE
            objectAnimatorX.repeatMode = ObjectAnimator.REVERSE
            val objectAnimatorY =
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 1.33f, 1.0f).setDuration(480L)
            objectAnimatorY.repeatCount = ObjectAnimator.INFINITE
            objectAnimatorY.repeatMode = ObjectAnimator.REVERSE
            playTogether(objectAnimatorX, objectAnimatorY)
        }
    }

    // 1100ms的进度变化周期
    private fun createProgressAnimator(): Animator {
        // Sweeps the reflection once from 0 to 1 over 1100ms, with no repeat.
        return ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1100
            addUpdateListener(ProgressUpdateListener())
        }
    }

    inner class ProgressUpdateListener : ValueAnimator.AnimatorUpdateListener {
        /**
         * On each frame the reflect view gets the animated fraction as its progress and is
         * invalidated so it redraws.
         */
        override fun onAnimationUpdate(animation: ValueAnimator) {
            findViewById<RedReflectView>(
                R.id.pangrowth_dialog_redpacket_reflect
            )
                ?.apply {
                    setProgress(animation.animatedValue as Float)
                }
            findViewById<RedReflectView>(R.id.pangrowth_dialog_redpacket_reflect)?.invalidate()
        }

    }

    // 标签以左上角为中心放大到1.54倍，延迟480ms，时长520ms
    private fun createTagAnimators(): List<Animator> {
        // Pivot is 24dp in from the left at the top, so the tag grows from that point. Scale 0
        // hides it through the 480ms delay, and it reaches 1.54 at 1000ms.
        val target = findViewById<TextView>(R.id.pangrowth_dialog_tag)
        target.scaleX = 0f
        target.pivotX = ViewUtils.dipToPx(this, 24f)
        target.scaleY = 0f
        target.pivotY = 0f
        return listOf(
            ObjectAnimator.ofFloat(target, View.SCALE_X, 1.54f).setDuration(520L)
                .apply { startDelay = 480L },

            ObjectAnimator.ofFloat(target, View.SCALE_Y, 1.54f).setDuration(520L)
                .apply { startDelay = 480L }
        )
    }

    inner class DelayedPlayRunnable : Runnable {
        override fun run() {
            // When preparation is not done yet, pendingPlay hands the start to the onPrepared
            // runnable; both run on the main looper, so the flag handoff cannot race.
            if (musicPrepared) {
                Logger.debug(RedManager.TAG, "already prepared, start")
                player?.start()
            } else {
                Logger.debug(RedManager.TAG, "not prepared, wait")
                pendingPlay = true
            }
        }

    }

    inner class OpenClickListener : View.OnClickListener {
        /**
         * Goes straight to the shared open path without reporting RedManager.onClick, unlike the
         * retain continue button.
         */
        override fun onClick(v: View?) {
            // A sound still preparing is started by onPrepared, never before.
            onOpenRedPacket()
        }

    }

    inner class CloseClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // A first close never finishes the activity; it only logs and swaps in the retain
            // popup.
            LuckyCatConfigManager.getInstance().sendAppLogEvent("new_user_task_close_click", pathObject())
            showRetainPopup()
        }

    }

    // 挽留弹窗的放弃红包
    inner class RetainCloseClickListener : View.OnClickListener {
        /**
         * Finishes first, then reports close click, dismiss, and end with user-cancel status, in
         * that order; the retain close button follows the same order.
         */
        override fun onClick(v: View?) {
            // The payload carries the clicked tab plus the same coin-or-app path that pathObject
            // builds.
            val path = JSONObject().put("tab", "close")
                .put("path", if (RedManager.isFromH5) "coin" else "app")
            LuckyCatConfigManager.getInstance().sendAppLogEvent("new_user_task_retain_popup_click", path)
            finish()
            RedManager.onCloseClick(DialogType.RED_PACKET)
            RedManager.onDismiss(DialogType.RED_PACKET)
            RedManager.onEnd(EndStatus.STATUS_USER_CANCEL)
        }

    }

    inner class RetainContinueClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val path = JSONObject().put("tab", "continue")
                .put("path", if (RedManager.isFromH5) "coin" else "app")
            LuckyCatConfigManager.getInstance().sendAppLogEvent("new_user_task_retain_popup_click", path)
            // RedManager gets this click report before the shared open path, which then also calls
            // onOpenClick.
            RedManager.onClick(DialogType.RED_PACKET, "open")
            onOpenRedPacket()
        }

    }


    inner class RetainCloseButtonClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Differs from abandoning only in the event it logs.
            LuckyCatConfigManager.getInstance().sendAppLogEvent("new_user_task_retain_popup_close_click", pathObject())
            finish()
            RedManager.onCloseClick(DialogType.RED_PACKET)
            RedManager.onDismiss(DialogType.RED_PACKET)
            RedManager.onEnd(EndStatus.STATUS_USER_CANCEL)
        }

    }

    /**
     * The close-button countdown is stopped after super so it cannot tick on a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 停止关闭按钮的倒计时
        findViewById<CountDownView>(R.id.pangrowth_dialog_redpacket_close)?.stopCountDown()
    }

    override fun onPause() {
        super.onPause()
        // Nulling the field after release makes the later start calls in DelayedPlayRunnable and
        // onPrepared do nothing.
        player?.release()
        player = null
    }

    private fun onOpenRedPacket() {
        // Cancel stops the endless pulse; the open area keeps whatever scale it had at that
        // instant.
        openAnimator?.let {
            it.cancel()
        }
        // Spinners replace the open label in both the packet and the retain popup, and the
        // continue label is cleared so only its spinner shows.
        findViewById<ImageView>(R.id.pangrowth_dialog_redpacket_open_text)?.visibility = View.GONE
        findViewById<ProgressBar>(R.id.pangrowth_dialog_redpacket_open_loading)?.visibility =
            View.VISIBLE
        findViewById<TextView>(R.id.pangrowth_continue_tv)?.text = ""
        findViewById<ProgressBar>(R.id.pangrowth_dialog_retain_open_loading)?.visibility =
            View.VISIBLE
        // Removing every click listener makes opening one-shot, so no second request, close, or
        // abandon can start while login or the request runs.
        findViewById<FrameLayout>(R.id.fl_pangrowth_luckycat_open)?.setOnClickListener(null)
        findViewById<CountDownView>(R.id.pangrowth_dialog_redpacket_close)?.setOnClickListener(null)
        findViewById<TextView>(R.id.pangrowth_continue_tv)?.setOnClickListener(null)
        findViewById<TextView>(R.id.pangrowth_abandon_tv)?.setOnClickListener(null)
        RedManager.onOpenClick()
        LuckyCatConfigManager.getInstance().sendAppLogEvent("new_user_task_click", pathObject())
        // Login is requested only when the model needs it and the user is not logged in.
        // LoginCallback then either resumes with requestRedPacket or ends the flow with not-login
        // status.
        if (!LuckyCatConfigManager.getInstance()
                .isLoggedIn() && mModel.needLogin
        ) {
            LuckyCatConfigManager.getInstance().login(this, "", "big_red_packet", LoginCallback())
            return
        }

        requestRedPacket()
    }

    /**
     * The path is "coin" when opened from H5, else "app"; a new object is built on each call, so
     * callers can add keys freely.
     */
    private fun pathObject(): JSONObject {
        return JSONObject().put("path", if (RedManager.isFromH5) "coin" else "app")
    }


    /**
     * Sends task-done with the H5 source marker when that applies. The listener's onEvent picks
     * the follow-up screen, while its onDismiss ends the flow with reward-fail status.
     */
    fun requestRedPacket() {
        // 直接整个请求红包的操作
        val doneParams = mutableMapOf<String, String>()
        if (RedManager.isFromH5) {
            doneParams["pangrowth_luckycat_source"] = "1"
        }
        RewardTaskApi.requestTaskDone(doneParams, object : RedPacketEventListener {
            override fun onEvent(model: CommonDoneModel) {
                Logger.debug(RedManager.TAG, "done result: $model")
                RedManager.mRedPacketEvent?.setDoneResult(model)
                RedPacketTracker.reportDoneResult()
                // WithdrawManager is reached only when the reward succeeded, the user is logged
                // in, and auto withdraw is enabled. Each of the three failed checks leads straight
                // to showDoneDialog.
                if (isRewardSuccess(model)) {
                    if (LuckyCatConfigManager.getInstance().isLoggedIn()) {
                        // 自动提现
                        if (FeatureSwitch.isRedpacketAutoWithdrawEnabled()) {
                            RedManager.mRedPacketEvent?.setAutoWithdraw(true)
                            RedPacketTracker.reportAutoWithdrawStart()
                            Logger.debug(RedManager.TAG, "auto")
                            val params = mutableMapOf<String, String>()
                            if (RedManager.isFromH5) {
                                params["pangrowth_luckycat_source"] = "1"
                            }
                            WithdrawManager.goWithdraw(
                                this@RedPacketDialogActivity,
                                WithdrawManager.EnterFrom.RED_PACKET_AUTO,
                                model.withdrawAmount,
                                model.withdrawKey,
                                params,
                                object : WithdrawManager.WithdrawCallback {
                                    override fun onResult(status: WithdrawManager.WithdrawResult) {
                                        Logger.debug(RedManager.TAG, "auto end $status")
                                        // Only WITHDRAW_SUCCESS_DIALOG leads to the
                                        // withdraw-result screen; any other status falls back to
                                        // the done dialog, and both paths report the auto-withdraw
                                        // end.
                                        if (status == WithdrawManager.WithdrawResult.WITHDRAW_SUCCESS_DIALOG) {
                                            RedManager.mRedPacketEvent?.setAutoWithdrawSuccess(true)
                                            RedPacketTracker.reportAutoWithdrawEnd(status)
                                            showWithdrawResult(model.withdrawAmount)
                                        } else {
                                            RedPacketTracker.reportAutoWithdrawEnd(status)
                                            showDoneDialog(model)
                                        }

                                    }
                                })
                        } else {
                            showDoneDialog(model)
                        }
                    } else {
                        showDoneDialog(model)
                    }
                } else {
                    showDoneDialog(model)
                }
                // Runs after the branch in every case of onEvent, whether the reward succeeded or
                // not.
                LuckyCatSdk.getInstance().notifyRewardChange(true, null)

            }

            // The tracker also hears of the done step here, the path where no result model
            // arrives.
            override fun onDismiss() {
                RedPacketTracker.reportDoneResult()
                finish()
                RedManager.onDismiss(DialogType.RED_PACKET)
                RedManager.onEnd(EndStatus.STATUS_REWARD_FAIL)
            }
        })
    }

    /**
     * Finishes and reports dismiss before starting the result screen; no end status is reported on
     * this path.
     */
    private fun showWithdrawResult(amount: Int) {
        finish()
        RedManager.onDismiss(DialogType.RED_PACKET)
        val context = LuckyCatConfigManager.getInstance().context
        WithDrawResultDialogActivity.start(context, amount)
        Logger.debug(RedManager.TAG, "withdraw dialog show")
    }

    /**
     * Finishes and reports dismiss first, then starts the done dialog with the result model as its
     * "model" extra.
     */
    private fun showDoneDialog(doneModel: CommonDoneModel) {
        finish()
        RedManager.onDismiss(DialogType.RED_PACKET)
        val context = LuckyCatConfigManager.getInstance().context
        // NEW_TASK lets startActivity launch from a non-Activity context. A launch failure reports
        // unknown end status, yet the log line and the success-show event still run.
        try {
            val doneIntent = Intent(context, RedPacketDoneDialogActivity::class.java)
            doneIntent.putExtra("model", doneModel)
            doneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(doneIntent)
        } catch (ex: Throwable) {
            RedManager.onEnd(EndStatus.STATUS_UNKNOWN)
        }
        Logger.debug(RedManager.TAG, "done dialog show")
        // is_success is 1 only when the done code is 0, and 0 for any other code.
        LuckyCatConfigManager.getInstance().sendAppLogEvent(
            "new_user_task_success_show", pathObject()
                .put("is_success", if (doneModel.code == 0) 1 else 0)
        )
    }

    inner class LoginCallback : ILoginCallback {
        override fun loginSuccess() {
            requestRedPacket()
        }

        override fun loginFailed(errCode: Int, errMsg: String?) {
            finish()
            RedManager.onDismiss(DialogType.RED_PACKET)
            RedManager.onEnd(EndStatus.STATUS_NOT_LOGIN)
        }

    }

    /**
     * Opens the asset as the data source, registers the prepared listener, and starts asynchronous
     * preparation.
     */
    private fun playRedPacketSound() {
        val mediaPlayer = MediaPlayer()
        try {
            val afd = assets.openFd("pangrowth_luckycat_redpacket_show.mp3")
            mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        } catch (ex: Exception) {
            Logger.debug(RedManager.TAG, "play red packet mp3 fail: ${ex.message}")
            ex.printStackTrace()
        }
        mediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                // The prepared callback hops to the main looper, so musicPrepared and pendingPlay
                // are only ever touched there.
                val handler = Handler(Looper.getMainLooper())
                handler.post(object : Runnable {
                    override fun run() {
                        Logger.debug(RedManager.TAG, "music prepared")
                        musicPrepared = true
                        if (pendingPlay) {
                            pendingPlay = false
                            Logger.debug(RedManager.TAG, "play when prepared, start")
                            // The player may have been released by onPause since.
                            player?.start()
                        }
                    }

                })
            }

        })
        try {
            mediaPlayer.prepareAsync()
        } catch (ex: Exception) {
            // No data source was set: there is nothing to play.
            Logger.debug(RedManager.TAG, "red packet mp3 not prepared: ${ex.message}")
        }
        // The player is stored even when the asset failed to open, so onPause still releases it.
        player = mediaPlayer
    }

    /**
     * Overriding without calling super keeps the back key from closing the dialog.
     */
    override fun onBackPressed() {
        // 不允许点击返回键消失
    }

    companion object {
        /**
         * Puts the model into the "model" extra that onCreate reads and adds NEW_TASK, so any
         * context can launch the dialog; a launch failure ends the flow with unknown status
         * instead of throwing.
         */
        fun start(context: Context, model: RedPopupModel) {
            try {
                val intent = Intent(context, RedPacketDialogActivity::class.java)
                intent.putExtra("model", model)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (ex: Throwable) {
                RedManager.onEnd(EndStatus.STATUS_UNKNOWN)
            }
        }
    }


}
