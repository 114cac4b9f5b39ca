/*
 * Answers luckycatGetUserInfo with the current user id from LuckyCatConfigManager under the key
 * uid, always as a success.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class GetUserInfoBridgeMethod : XCoreBridgeMethod() {

  override fun getName() = "luckycatGetUserInfo"

  override fun handle(
    params: XReadableMap, callback: XBridgeMethod.Callback,
    type: XBridgePlatformType
  ) {
    Logger.debug(JsBridgeConstants.BRIDGE_TAG, "luckycatGetUserInfo")
    // The uid goes into the map unconverted, whereas DebugInfoBridgeMethod sends it as a string.
    val userId = LuckyCatConfigManager.getInstance().uid
    onSuccess(callback, mutableMapOf("uid" to userId), "success")
  }
}
