/*
 * Lets the page report through luckycatWebPageReady whether it is ready, plus an fcp value, and
 * forwards both to the host's IViewListener. It fails only when the host provides no listener.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener

class PageReadyBridgeMethod : XCoreBridgeMethod() {

  override fun getName() = "luckycatWebPageReady"

  /**
   * Declared PUBLIC, unlike the other bridge methods here, which keep the base class's access.
   */
  override fun getAccess(): XBridgeMethod.Access {
    return XBridgeMethod.Access.PUBLIC
  }

  override fun handle(
    params: XReadableMap, callback: XBridgeMethod.Callback,
    type: XBridgePlatformType
  ) {
    Logger.info(JsBridgeConstants.BRIDGE_TAG, name)
    val factory = contextProviderFactory
    val viewListener = factory?.provideInstance(IViewListener::class.java)
    if (viewListener == null) {
      onFailure(callback, 0, "viewListener not provided in host")
      return
    }
    val isReady = params.getBoolean("is_ready")
    val fcpMap = params.getMap("data")
    // fcp stays 0 when data is absent, the conversion gives null, or fcp is missing; optLong also
    // gives 0 for a value it cannot read as a number.
    var fcp = 0L
    fcpMap?.let {
      fcp = XReadableJSONUtils.xReadableMapToJSONObject(it)?.optLong("fcp") ?: 0L
    }
    viewListener.updatePageState(isReady, fcp)
    val pageReadyTs = System.currentTimeMillis()
    Logger.debug(name, "page ready  = $isReady")
    // Success comes after the listener is updated and carries an empty data map.
    onSuccess(callback, mutableMapOf(), "success")
  }
}
