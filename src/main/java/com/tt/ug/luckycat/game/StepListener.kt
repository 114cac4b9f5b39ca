/*
 * A single callback that receives the running total as an Int.
 */
package com.tt.ug.luckycat.game

/**
 * Hears the step count, counted from the moment the pedometer was initialized.
 */
interface StepListener {
    fun onStepChanged(count: Int)
}
