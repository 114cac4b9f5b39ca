/*
 * Handles "luckycatNotifyCpm", where a page reports an ad cpm result that is forwarded to
 * LuckyCatSdk as notifyCpmGet or notifyCpmError. The "data" map is turned into a JSONObject, and
 * its "result" field picks the branch: 1 for a cpm value, 0 for a reported error, -1 otherwise.
 * Once data is present, the bridge callback always gets success, whatever the SDK was told.
 */
package com.tt.ug.luckycat.game

import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import org.json.JSONException
import org.json.JSONObject

class LuckycatNotifyCpmMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatNotifyCpm";
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")
        val dataObj = params.getMap("data")
        val json = if (dataObj != null) XReadableJSONUtils.xReadableMapToJSONObject(dataObj) else null
        // Missing "data" is the only case that fails the bridge call; it uses code 2 and puts
        // error_code 90031 in the payload.
        if (json == null) {
            val map = mutableMapOf<String, Any>()
            try {
                map["error_code"] = 90031
                map["error_msg"] = "input_params_empty"
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            onFailure(callback, 2, "data empty", map)
            return
        }
        // optInt falls back to -1, so a missing "result" takes the -1 branch; any other value,
        // such as 2, notifies nothing.
        val result = json.optInt("result", -1)
        if (result == 1) {
            val cpm = json.optString("cpm")
            if (cpm.isNotEmpty()) {
                // Wraps the cpm string under "return_value" as the input object for
                // RewardUtils.parseReturnValue.
                val returnValue = JSONObject().apply {
                    put("return_value", cpm)
                }
                val rewardAmount = RewardUtils.parseReturnValue(returnValue)
                val bizExtra = json.optString("biz_extra")
                // A biz_extra that is not valid JSON is dropped quietly, and extraObj stays null.
                var extraObj: JSONObject? = null
                if (!TextUtils.isEmpty(bizExtra)) {
                    try {
                        extraObj = JSONObject(bizExtra)
                    } catch (e: JSONException) {
                    }
                }
                // A parsed amount of 0 is reported as error 90002, the same as an empty cpm.
                if (rewardAmount != 0) {
                    LuckyCatSdk.getInstance().notifyCpmGet(rewardAmount, extraObj)
                } else {
                    LuckyCatSdk.getInstance().notifyCpmError(90002, "data empty")
                }
            } else {
                LuckyCatSdk.getInstance().notifyCpmError(90002, "data empty")
            }
        } else if (result == 0) {
            val errorJson = json.optJSONObject("error")
            if (errorJson != null) {
                val errorCode = errorJson.optString("error_code")
                val errorMsg = errorJson.optString("error_msg")
                // error_code arrives as a string, and toInt throws on non-numeric text such as "";
                // the catch swallows it, so the SDK gets no error, just as when "error" is absent.
                try {
                    LuckyCatSdk.getInstance().notifyCpmError(errorCode.toInt(), errorMsg)
                } catch (e: Exception) {
                }
            }
        } else if (result == -1) {
            LuckyCatSdk.getInstance().notifyCpmError(
                90002,
                "result code = -1"
            )
        }
        onSuccess(callback, mutableMapOf(), "success")
    }
}
