/*
 * Answers the JS call luckycatTryInitPedometerSDK by checking activity-recognition permission,
 * starting the pedometer SDK once, and reporting its state through
 * PedometerUtil.reportPedometerStatus. handle first needs an Activity from the host, and without
 * one the call fails with code 0. A missing permission is reported only when
 * PedometerUtil.isPedometerSupported also returns true, so an unsupported device without the
 * permission goes on to initialization. SensorSupportUtils holds the shared initialized state: the
 * first call builds a PedometerConfig and leaves its reply to the init callback, while later calls
 * reply at once from isSupported.
 */
package com.tt.ug.luckycat.game

import android.Manifest
import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class PedometerInitMethod : XCoreBridgeMethod() {

    override fun getName() = "luckycatTryInitPedometerSDK"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.debug("js-bridge", "$name called with params $params")
        val activity = contextProviderFactory?.provideInstance(Activity::class.java)

        if (activity == null) {
            onFailure(callback, 0, "activity not provided in host")
        } else {
            if(!LuckyCatConfigManager.getInstance().hasPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION)
                && PedometerUtil.isPedometerSupported(activity)) {
                // Sends code -6 with the support, permission and init flags all false, and the
                // return keeps initialization from running without the permission.
                PedometerUtil.reportPedometerStatus(this, callback, PedometerUtil.codeNoPermission,
                        false, false, false,PedometerUtil.msgNoPermission)
                return
            }
            if(!SensorSupportUtils.isInitialized()) {
                val pedometerConfig = PedometerConfig.PedometerConfigBuilder()
                        .setStepListener(PedometerStepImpl())
                        .setErrorListener(PedometerErrorImpl())
                        .setStateListener(PedometerStateImpl())
                        .setInitCallback(object : PedometerInitCallback {
                            // Runs after SensorSupportUtils.init. The bridge callback captured
                            // here is the only reply for this first call, and msgInitSuccess marks
                            // that initialization happened during this request.
                            override fun onInitFinished() {
                                if(SensorSupportUtils.isSupported()) {
                                    PedometerUtil.reportPedometerStatus(this@PedometerInitMethod, callback, PedometerUtil.codeSupported,
                                            true, true, true,PedometerUtil.msgInitSuccess)
                                } else {
                                    PedometerUtil.reportPedometerStatus(this@PedometerInitMethod, callback, PedometerUtil.codeNotWorking,
                                            false, true, true, PedometerUtil.msgNotWorking)
                                }
                            }
                        })
                        .build()

                SensorSupportUtils.init(activity, pedometerConfig)
            } else {
                // When the SDK is already initialized, this uses the same codes as the init
                // callback. msgSupported replaces msgInitSuccess, so JS can tell that no new init
                // took place.
                if(SensorSupportUtils.isSupported()) {
                    PedometerUtil.reportPedometerStatus(this, callback, PedometerUtil.codeSupported,
                            true, true, true,PedometerUtil.msgSupported)
                } else {
                    PedometerUtil.reportPedometerStatus(this, callback, PedometerUtil.codeNotWorking,
                            false, true, true,PedometerUtil.msgNotWorking)
                }
            }
        }
    }
}
