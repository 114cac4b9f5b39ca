/*
 * Holds the status codes and messages that the pedometer bridge method reports, decides whether
 * the device can use the step sensor, and builds the status map sent back to JS.
 * reportPedometerStatus puts detail_status, is_support, is_init and has_permission into an
 * insertion-ordered map and routes it by code. Code 0 goes to onSuccess, and any other code goes
 * to onFailure with an empty message and the map as data.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.os.Build
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import org.json.JSONException

object PedometerUtil {

    //获取计步传感器需要的最小版本号
    private const val minSdkVersion: Int = 29

    //上报活动识别权限不足的code码；msg为其提示
    val codeNoPermission: Int = -6
    val msgNoPermission: String = "no activity recognition permission"

    //上报SDK未初始化码；msg为其提示
    val codeNotInit: Int = -16
    val msgNotInit: String = "pedometer not init"

    //上报当前环境物理计步器无法使用；msg为其提示
    val codeNotWorking: Int = -1000
    val msgNotWorking: String = "physical pedometer not work"

    //上报当前环境物理计步器正常可使用；msg为其提示
    val codeSupported: Int = 1
    val msgSupported: String = "pedometer is support"

    //上报计步器SDK初始化成功，且传感器正常可使用；msg数据为其提示
    val msgInitSuccess: String = "pedometer init success, now is support"

    //检测当前运行设备是否支持计步传感器
    fun isPedometerSupported(context: Context?) : Boolean {
        // A null context or a null applicationInfo returns true straight away, so with no context
        // the device counts as supported. The empty let only makes the elvis branch fire on null.
        context?.applicationInfo?.let {}
            ?: run{ return true }
        // The brand is lowercased, so any casing of the one excluded brand string matches and
        // returns false whatever the API level.
        val deviceBrand = Build.BRAND.lowercase()
        if (deviceBrand == "xiaomi")
            return false
        // Otherwise support depends only on the API level: SDK_INT 28 gives false, and 29 or above
        // gives true.
        return if (Build.VERSION.SDK_INT >= minSdkVersion)
            true
        else
            false
    }

    //为js构建并上报计步功能状态
    private fun buildPedometerStatus(xCoreBridgeMethod: XCoreBridgeMethod, callback: XBridgeMethod.Callback,
        code: Int, isSupported: Boolean, hasPermission: Boolean,
        isInit: Boolean, detailStatus: String) {
        val obj = LinkedHashMap<String, Any>()
        try {
            obj.put("detail_status", detailStatus)
            obj.put("is_support", isSupported)
            obj.put("is_init", isInit)
            obj.put("has_permission", hasPermission)
        } catch (e: JSONException) {
            Logger.error(e.toString())
        }
        if (code == 0)
            xCoreBridgeMethod.onSuccess(callback, obj)
        else
            xCoreBridgeMethod.onFailure(callback, code, "", obj)
    }

    //为js构建并上报计步功能状态
    fun reportPedometerStatus(xCoreBridgeMethod: XCoreBridgeMethod, callback: XBridgeMethod.Callback,
                              code: Int, isSupported: Boolean, hasPermission: Boolean,
                              isInit: Boolean, detailStatus: String) {
        val obj = LinkedHashMap<String, Any>()
        try {
            obj.put("detail_status", detailStatus)
            obj.put("is_support", isSupported)
            obj.put("is_init", isInit)
            obj.put("has_permission", hasPermission)
        } catch (e: JSONException) {
            Logger.error(e.toString())
        }
        if (code == 0)
            xCoreBridgeMethod.onSuccess(callback, obj)
        else
            xCoreBridgeMethod.onFailure(callback, code, "", obj)
    }
}
