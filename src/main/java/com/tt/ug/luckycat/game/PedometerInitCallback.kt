/*
 * Single-method callback marking the end of pedometer initialization.
 */
package com.tt.ug.luckycat.game

/**
 * Called once when SensorSupportUtils.init has finished, whether a step sensor was found or not.
 */
interface PedometerInitCallback {
    fun onInitFinished()
}
