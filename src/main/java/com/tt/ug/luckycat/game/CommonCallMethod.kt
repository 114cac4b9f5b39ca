/*
 * Forwards "luckycatCommonCall" requests to CommonManager.onCommonCall, passing the page's "type"
 * string and its "data" converted to a JSONObject. Data is required; the type is optional.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.manager.CommonManager
import org.json.JSONException

/**
 * 通用jsb接口
 */
class CommonCallMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatCommonCall"
    }

    override fun handle(
        params: XReadableMap
        , xBridgeCallback: XBridgeMethod.Callback
        , type: XBridgePlatformType
    ) {
        val json = params.getMap("data")
        val jsonObj = if (json != null) XReadableJSONUtils.xReadableMapToJSONObject(json) else null
        // When "data" is missing, the call fails with code 2 and a map holding error_code 90031.
        if (jsonObj == null) {
            val result = mutableMapOf<String, Any>()
            try {
                result["error_code"] = 90031
                result["error_msg"] = "input_params_empty"
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            onFailure(xBridgeCallback, 2, "data empty", result)
            return
        }

        // This local shadows the platform `type` parameter. An empty string skips the dispatch,
        // but the call still reports success.
        val type = params.getString("type")
        if (type.isNotEmpty()) {
            CommonManager.onCommonCall(type, jsonObj)
        }
        onSuccess(xBridgeCallback, mutableMapOf(), "success");
    }

}
