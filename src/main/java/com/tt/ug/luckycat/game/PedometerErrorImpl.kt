/*
 * Error listener that writes the code and message to logcat, then sets PedometerManager's working
 * flag to false.
 */
package com.tt.ug.luckycat.game

import android.util.Log

/**
 * Logs pedometer errors; an error also means the pedometer is not working.
 */
class PedometerErrorImpl : PedometerConfig.ErrorListener {
    override fun onError(code: Int, msg: String) {
        Log.e("LuckyCatPedometer", "pedometer error $code $msg")
        PedometerManager.onStateChanged(false)
    }
}
