/*
 * Tells the web page whether step counting can be used by checking activity-recognition
 * permission, then whether the pedometer manager is initialized, then whether it is working. Each
 * check that fails sends its own status through PedometerUtil.reportPedometerStatus and returns.
 * Once an Activity is available, every call therefore sends exactly one report.
 */
package com.tt.ug.luckycat.game

import android.Manifest
import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class LuckycatStepCountSupportMethod : XCoreBridgeMethod() {

    override fun getName() = "luckycatIsStepCountSupport"

    override fun handle(paramsMap: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.debug("js-bridge", "$name called with params $paramsMap")

        val providerFactory = contextProviderFactory
        // If no Activity is provided, the call ends with code 0 before any status is reported.
        val activity = providerFactory
                ?.provideInstance(Activity::class.java)
                ?: run {
                    onFailure(callback, 0, "activity not provided in host")
                    return@handle
                }

        val config = LuckyCatConfigManager.getInstance()

        // Missing permission is reported only when the device supports a pedometer. Otherwise the
        // call falls through to the init check, which sends its own report.
        if (!config.hasPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION)) {
            if (PedometerUtil.isPedometerSupported(activity)) {
                // 没有运动权限
                PedometerUtil.reportPedometerStatus(
                        this,
                        callback,
                        PedometerUtil.codeNoPermission,
                        isSupported = false,
                        hasPermission = false,
                        isInit = false,
                        detailStatus = PedometerUtil.msgNoPermission
                )
                return
            }
        }

        // This point is reached either with permission granted or without pedometer support. An
        // uninitialized manager reports codeNotInit with isSupported false.
        if (!PedometerManager.isInitialized) {
            // 未初始化
            PedometerUtil.reportPedometerStatus(
                    this,
                    callback,
                    PedometerUtil.codeNotInit,
                    isSupported = false,
                    hasPermission = true,
                    isInit = false,
                    detailStatus = PedometerUtil.msgNotInit
            )

            return
        }


        // 已经initialized，
        if (PedometerManager.isWorking) {
            // 计步器正在工作
            PedometerUtil.reportPedometerStatus(
                    this,
                    callback,
                    PedometerUtil.codeSupported,
                    isSupported = true,
                    hasPermission = true,
                    isInit = true,
                    detailStatus = PedometerUtil.msgSupported
            )
        } else {
            // An initialized pedometer that is not working reports codeNotWorking, with both
            // permission and init set to true.
            PedometerUtil.reportPedometerStatus(
                    this,
                    callback,
                    PedometerUtil.codeNotWorking,
                    isSupported = false,
                    hasPermission = true,
                    isInit = true,
                    detailStatus = PedometerUtil.msgNotWorking
            )
        }
    }
}
