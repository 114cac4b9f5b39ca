/*
 * Step listener that forwards each count unchanged to PedometerManager.onStepChanged.
 */
package com.tt.ug.luckycat.game

/**
 * Hands each new step count from the sensor to PedometerManager, which keeps it and tells the
 * listeners registered by the pages.
 */
class PedometerStepImpl : StepListener {
    override fun onStepChanged(count: Int) {
        PedometerManager.onStepChanged(count)
    }
}
