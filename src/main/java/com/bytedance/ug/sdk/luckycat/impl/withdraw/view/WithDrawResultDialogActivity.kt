/*
 * Shows the withdraw result as a dialog-style activity that is launched with an amount, shows it
 * formatted, fades in two step rows and closes itself after three seconds. Closing by the close
 * view or by the timer tells RedManager the dialog was dismissed and the flow ended in a
 * successful withdraw. A missing or non-positive amount finishes at once with an unknown end
 * status. Back presses and outside touches do not close it.
 */
package com.bytedance.ug.sdk.luckycat.impl.withdraw.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.redpacket.DialogType
import com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.impl.widget.CountDownView
import com.tt.ug.luckycat.game.AmountUtils
import com.tt.ug.luckycat.game.FeatureSwitch
import java.lang.ref.WeakReference

class WithDrawResultDialogActivity : Activity(), IExposeView {

    override var mEventListener: IEventListener? = null

    companion object Launcher {
        const val TAG = "WithDrawResultDialogActivity"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it; any throw while starting is
         * reported as an unknown end.
         */
        fun start(context: Context, amount: Int) {
            try {
                val intent = Intent(context, WithDrawResultDialogActivity::class.java)
                intent.putExtra("amount", amount)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (t: Throwable) {
                RedManager.onEnd(EndStatus.STATUS_UNKNOWN)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pangrowth_luckycat_dialog_withdraw)
        setFinishOnTouchOutside(false)
        // 强制竖屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // A fixed portrait orientation is requested only below API 26.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        mEventListener?.onEvent("show", null)

        //动画效果
        val amount: Int = intent?.getIntExtra("amount", 0) ?: 0
        // The amount defaults to 0 when the extra is absent, so that case also takes the finish
        // branch.
        if (amount > 0) {
            showAmount(amount)
            RedManager.onShow(DialogType.WITHDRAW)
        } else {
            finish()
            RedManager.onEnd(EndStatus.STATUS_UNKNOWN)
        }
        // Calling finish before reporting marks the activity as finishing, so the pending
        // auto-dismiss then returns without reporting the dismiss and end a second time.
        findViewById<CountDownView>(R.id.pangrowth_dialog_redpacket_done_close)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                RedManager.onCloseClick(DialogType.WITHDRAW)
                finish()
                RedManager.onDismiss(DialogType.WITHDRAW)
                RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_SUCCESS)
            }
        })
        // Close type 0 starts no countdown; only type 1 passes true as the second argument.
        if (FeatureSwitch.getDialogCloseType() != 0) {
            findViewById<CountDownView>(R.id.pangrowth_dialog_redpacket_done_close)?.startCountDown(FeatureSwitch.getDialogCloseCountDown(),FeatureSwitch.getDialogCloseType()==1)
        }
    }

    private fun showAmount(amount: Int) {
        findViewById<TextView>(R.id.pangrowth_dialog_withdraw_money_text)?.setText(
            AmountUtils.formatAmount(amount)
        )
        // Alpha is zeroed before the row is made visible so it appears only through the fade
        // below.
        findViewById<LinearLayout>(R.id.pangrowth_dialog_withdraw_step_2)?.alpha = 0f
        findViewById<LinearLayout>(R.id.pangrowth_dialog_withdraw_step_2)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.pangrowth_dialog_withdraw_step_3)?.alpha = 0f
        findViewById<LinearLayout>(R.id.pangrowth_dialog_withdraw_step_3)?.visibility = View.VISIBLE
        // Step 2 fades in from 700 to 1000 ms, step 3 from 1700 to 2000 ms, both before the 3000
        // ms auto-dismiss.
        findViewById<LinearLayout>(R.id.pangrowth_dialog_withdraw_step_2)?.animate()
            ?.alpha(1f)
            ?.setDuration(300)
            ?.setStartDelay(700)?.start()
        findViewById<LinearLayout>(R.id.pangrowth_dialog_withdraw_step_3)?.animate()
            ?.alpha(1f)
            ?.setDuration(300)
            ?.setStartDelay(1700)?.start()

        Handler(Looper.getMainLooper()).postDelayed(DismissRunnable(this),3000)
    }

    override fun finish() {
        super<Activity>.finish()
    }

    /**
     * Closes the result on its own after the steps have shown, ending the flow as a successful
     * withdraw. If the user has closed it already, the flow has ended there and nothing is done.
     */
    private class DismissRunnable(activity: WithDrawResultDialogActivity) : Runnable {
        /**
         * A weak reference keeps the delayed post from holding the activity after it is gone; a
         * cleared reference does nothing.
         */
        private val activityRef = WeakReference(activity)

        override fun run() {
            val activity = activityRef.get() ?: return
            if (activity.isFinishing) {
                return
            }
            activity.finish()
            RedManager.onDismiss(DialogType.WITHDRAW)
            RedManager.onEnd(EndStatus.STATUS_REWARD_SUCCESS_WITHDRAW_SUCCESS)
        }
    }

    /**
     * Not calling super swallows the press, leaving only the close view or the timer to end the
     * dialog.
     */
    override fun onBackPressed() {
        // disable back
    }
}
