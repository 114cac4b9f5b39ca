package com.bytedance.ug.sdk.luckycat.impl.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The close button of the dialogs. It can hold the close back for some seconds
 * ([startCountDown]): meanwhile taps are ignored and the view shows the seconds left, or stays
 * hidden; afterwards it shows the close mark and passes taps to its click listener.
 */
class CountDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val label: TextView = TextView(context)
    private val handler = Handler(Looper.getMainLooper())
    private var secondsLeft = 0
    private var counting = false

    private val tick = object : Runnable {
        override fun run() {
            secondsLeft--
            if (secondsLeft <= 0) {
                showClose()
            } else {
                label.text = secondsLeft.toString()
                handler.postDelayed(this, 1000L)
            }
        }
    }

    init {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#33000000"))
        }
        label.gravity = Gravity.CENTER
        label.setTextColor(Color.WHITE)
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        showClose()
    }

    /**
     * Holds the close back for [seconds] seconds, showing the seconds left when [showNumber] is
     * set and hiding the view otherwise.
     */
    fun startCountDown(seconds: Int, showNumber: Boolean) {
        handler.removeCallbacks(tick)
        if (seconds <= 0) {
            showClose()
            return
        }
        secondsLeft = seconds
        counting = true
        label.text = seconds.toString()
        visibility = if (showNumber) VISIBLE else INVISIBLE
        handler.postDelayed(tick, 1000L)
    }

    /**
     * Cancels a running count-down; the close is usable again.
     */
    fun stopCountDown() {
        handler.removeCallbacks(tick)
        if (counting) {
            showClose()
        }
    }

    override fun performClick(): Boolean {
        if (counting) {
            // Swallowed: the close is not available yet.
            return true
        }
        return super.performClick()
    }

    private fun showClose() {
        counting = false
        secondsLeft = 0
        label.text = "\u00D7"
        visibility = VISIBLE
    }
}
