/*
 * Runs a listener repeatedly on a java.util.Timer background thread, which startTicking creates
 * lazily and stopTicking cancels.
 */
package com.tt.ug.luckycat.game

import java.util.Timer
import java.util.TimerTask

class TimerScheduler {
    @JvmField
    var timer: Timer? = null

    class TickTask(private val listener: TickListener) : TimerTask() {
        override fun run() {
            listener.onTick()
        }
    }

    interface TickListener {
        fun onTick()
    }

    fun startTicking(callback: TickListener) {
        // Repeated calls reuse one Timer, so each call adds another 200 ms task on the same
        // thread.
        if (timer == null) {
            timer = Timer()
        }
        val task = TickTask(callback)
        this.timer?.schedule(task, 0, 200) // starts now, then every 200 ms
    }

    fun stopTicking() {
        timer?.cancel()
    }
}
