/*
 * Answers luckycatGetDebugInfos with the user id, device id, oaid and SDK version, but only when
 * LuckyCatConfigManager reports debug mode. Otherwise it passes empty strings with code 0, which
 * sendDebugInfo turns into a failure.
 */
package com.tt.ug.luckycat.game

import com.bytedance.applog.AppLog
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK
import org.json.JSONException

class DebugInfoBridgeMethod : XCoreBridgeMethod() {

  override fun getName() = "luckycatGetDebugInfos"

  override fun handle(
    params: XReadableMap, callback: XBridgeMethod.Callback,
    type: XBridgePlatformType
  ) {
    val userId = LuckyCatConfigManager.getInstance().uid.toString()
    val deviceId = AppLog.getDid()
    val oaid = LuckyCatConfigManager.getInstance().oaid
    val luckyCatVersion = LuckyCatSDK.VERSION_NAME
    if (!LuckyCatConfigManager.getInstance().isDebug) {
      sendDebugInfo(this, callback, 0, "", "", "", "")
      return
    }
    sendDebugInfo(this, callback, 1, userId, deviceId, oaid, luckyCatVersion)
  }

  /**
   * code selects the outcome: 1 gives success with the four values under uid, did, oaid and
   * luckycat_version, and any other code goes to onFailure as the error code with an empty map, so
   * the filled map is not sent.
   */
  private fun sendDebugInfo(
    method: XCoreBridgeMethod, callback: Callback, code: Int,
    user_id: String, did: String, oaid: String, luckycat_version: String
  ) {
    val dataMap = mutableMapOf<String, Any>()
    try {
      dataMap["uid"] = user_id
      dataMap["did"] = did
      dataMap["oaid"] = oaid
      dataMap["luckycat_version"] = luckycat_version
    } catch (e: JSONException) {
      Logger.error(e.toString())
    }

    if (code == 1) {
      method.onSuccess(callback, dataMap, "success")
    } else {
      method.onFailure(callback, code, "failed", mutableMapOf())
    }
  }
}
