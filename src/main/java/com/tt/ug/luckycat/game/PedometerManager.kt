/*
 * Singleton holding pedometer state in volatile fields, so any thread reads the latest value. The
 * internal on* methods are the only writers, fed by the listener implementations.
 */
package com.tt.ug.luckycat.game

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The pedometer's state as the pages see it: whether it was initialized, whether the step sensor
 * is there and counting, the step count, and the listeners that hear new counts.
 * SensorSupportUtils does the sensor work and feeds this object.
 */
object PedometerManager {

    /**
     * Copy-on-write, so onStepChanged can iterate while other threads register listeners. Each
     * pass sees a snapshot of the list.
     */
    private val stepListeners = CopyOnWriteArrayList<StepListener>()

    @Volatile
    private var stepCount = 0

    @Volatile
    private var supported = false

    /** True once SensorSupportUtils.init has finished. */
    @Volatile
    var isInitialized: Boolean = false
        private set

    /** True while the step sensor is registered and reporting. */
    @Volatile
    var isWorking: Boolean = false
        private set

    fun registerStepListener(listener: StepListener) {
        // A listener already present (by equals) is not added again, so it hears each count once.
        if (!stepListeners.contains(listener)) {
            stepListeners.add(listener)
        }
    }

    /** Steps counted since the pedometer was initialized. */
    fun getStepCount(): Int {
        return stepCount
    }

    /** True when the device has a step counter and it could be registered. */
    fun isSupported(): Boolean {
        return supported
    }

    internal fun onInitFinished(isSupported: Boolean) {
        // supported is written before isInitialized, so a thread that sees isInitialized as true
        // also sees the matching supported value.
        supported = isSupported
        isInitialized = true
    }

    internal fun onStateChanged(working: Boolean) {
        isWorking = working
    }

    internal fun onStepChanged(count: Int) {
        stepCount = count
        for (listener in stepListeners) {
            // Listeners run synchronously on the thread that reported the count.
            listener.onStepChanged(count)
        }
    }
}
