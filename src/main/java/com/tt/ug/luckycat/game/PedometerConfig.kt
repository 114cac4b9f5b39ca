/*
 * Immutable bundle of the pedometer's four optional callbacks. It can only be built through the
 * nested builder, because the constructor is private.
 */
package com.tt.ug.luckycat.game

/**
 * What SensorSupportUtils.init reports to: steps, errors, the working state and the end of init.
 */
class PedometerConfig private constructor(
    val stepListener: StepListener?,
    val errorListener: ErrorListener?,
    val stateListener: StateListener?,
    val initCallback: PedometerInitCallback?
) {

    /**
     * Receives failures as a code and a message. PedometerErrorImpl also marks the pedometer as
     * not working.
     */
    interface ErrorListener {
        fun onError(code: Int, msg: String)
    }

    interface StateListener {
        /**
         * [working] is true while the step sensor is registered and counting.
         */
        fun onStateChanged(working: Boolean)
    }

    /**
     * Each setter returns the builder for chaining. A listener that is never set stays null in the
     * built config, and calling a setter twice keeps the last value.
     */
    class PedometerConfigBuilder {
        private var stepListener: StepListener? = null
        private var errorListener: ErrorListener? = null
        private var stateListener: StateListener? = null
        private var initCallback: PedometerInitCallback? = null

        fun setStepListener(listener: StepListener): PedometerConfigBuilder {
            stepListener = listener
            return this
        }

        fun setErrorListener(listener: ErrorListener): PedometerConfigBuilder {
            errorListener = listener
            return this
        }

        fun setStateListener(listener: StateListener): PedometerConfigBuilder {
            stateListener = listener
            return this
        }

        fun setInitCallback(callback: PedometerInitCallback): PedometerConfigBuilder {
            initCallback = callback
            return this
        }

        fun build(): PedometerConfig {
            // Each build makes a new config from the current values, so later setter calls do not
            // change configs already built.
            return PedometerConfig(stepListener, errorListener, stateListener, initCallback)
        }
    }
}
