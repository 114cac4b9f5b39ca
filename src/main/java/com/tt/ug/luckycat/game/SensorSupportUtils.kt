/*
 * Keeps one process-wide pedometer state in an object: the flags, the config from the first init,
 * and the baseline. init runs under the object's lock. It looks up the sensor service and the step
 * counter and registers sensorListener at normal delay. It then reports in a fixed order:
 * stateListener, then PedometerManager.onInitFinished, then initCallback. From then on the
 * listener converts raw counter totals into steps since init and pushes them to the config's
 * stepListener.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

/**
 * Starts the pedometer on the device's step counter sensor (Sensor.TYPE_STEP_COUNTER, which counts
 * steps since boot): the first reading after init is the baseline, and each later reading is
 * reported as the steps taken since init. Needs the ACTIVITY_RECOGNITION permission on API 29+.
 */
object SensorSupportUtils {

    private const val TAG = "LuckyCatPedometer"

    const val ERROR_NO_SENSOR_SERVICE = -1
    const val ERROR_NO_STEP_SENSOR = -2
    const val ERROR_REGISTER_FAILED = -3

    @Volatile
    private var initialized = false

    @Volatile
    private var supported = false

    private var config: PedometerConfig? = null

    /** The counter's value at the first reading after init, -1 until then. */
    private var baseline = -1f

    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // Other sensor types and an empty values array are ignored; the counter's running
            // total is values[0].
            if (event.sensor.type != Sensor.TYPE_STEP_COUNTER || event.values.isEmpty()) {
                return
            }
            val total = event.values[0]
            // The counter restarts from zero after a reboot; start counting again from there.
            if (baseline < 0f || total < baseline) {
                // Example: a first reading of 5000 sets the baseline to 5000 and reports 0, and a
                // later 5120 reports 120. After a reboot, a reading of 30 is below 5000, so the
                // baseline becomes 30 and 0 is reported.
                baseline = total
            }
            // The float difference is truncated by toInt. The listener is read through config each
            // time, so it is the one from the first init.
            config?.stepListener?.onStepChanged((total - baseline).toInt())
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }

    /**
     * The volatile flags let these getters be read from any thread without taking init's lock.
     */
    fun isInitialized(): Boolean {
        return initialized
    }

    fun isSupported(): Boolean {
        return supported
    }

    /**
     * Registers the step counter once; later calls only call the init callback again. The
     * callback runs when registration is done, before any step is reported.
     */
    @Synchronized
    fun init(context: Context, pedometerConfig: PedometerConfig) {
        if (initialized) {
            // A repeated init only calls its own initCallback. Its step, state and error listeners
            // are ignored, because config keeps the first one.
            pedometerConfig.initCallback?.onInitFinished()
            return
        }
        config = pedometerConfig
        val sensorManager = context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        // The when stops at the first failing step and reports one error code for it. For example,
        // a device without a step counter gets -2 and supported = false.
        supported = when {
            sensorManager == null -> {
                pedometerConfig.errorListener?.onError(ERROR_NO_SENSOR_SERVICE, "no sensor service")
                false
            }
            sensor == null -> {
                pedometerConfig.errorListener?.onError(ERROR_NO_STEP_SENSOR, "no step counter sensor")
                false
            }
            else -> {
                val registered = try {
                    sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
                } catch (e: SecurityException) {
                    Log.e(TAG, "register step counter: ${e.message}")
                    false
                }
                if (!registered) {
                    pedometerConfig.errorListener?.onError(ERROR_REGISTER_FAILED, "step counter not registered")
                }
                registered
            }
        }
        pedometerConfig.stateListener?.onStateChanged(supported)
        // Set after the state listener runs but before initCallback, so isInitialized() already
        // reads true inside initCallback.
        initialized = true
        PedometerManager.onInitFinished(supported)
        Log.i(TAG, "pedometer init finished, supported = $supported")
        pedometerConfig.initCallback?.onInitFinished()
    }
}
