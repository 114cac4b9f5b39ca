/*
 * State listener that copies every working or not-working change straight into PedometerManager.
 */
package com.tt.ug.luckycat.game

/**
 * Keeps PedometerManager.isWorking in step with the sensor's state.
 */
class PedometerStateImpl : PedometerConfig.StateListener {
    override fun onStateChanged(working: Boolean) {
        PedometerManager.onStateChanged(working)
    }
}
