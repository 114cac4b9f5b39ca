/*
 * Handles the JS call luckycatShowRewardVideoAd: it validates the request, starts a reward video
 * through LuckyCatConfigManager and replies right away. The ad's outcome reaches the page later as
 * a rewardAdVideoStatusChange event. The checks run in the order Activity, webview, data map,
 * ad_rit, so a missing webview is reported even when the data is also missing. RewardVideoCallback
 * keeps the request JSON and the webview, and sends both success and failure results under the
 * same event name.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.TextUtils
import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import org.json.JSONException
import org.json.JSONObject

class RewardVideoAdMethod : XCoreBridgeMethod() {

    override fun getName() = "luckycatShowRewardVideoAd"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.debug("js-bridge", "$name called with params $params")
        val context = contextProviderFactory?.provideInstance(Activity::class.java)
        if (context == null) {
            onFailure(callback, 0, "activity not provided in host")
        } else {
            val data = params.getMap("data")
            // The data map is converted to a JSONObject so the same object can be passed to the ad
            // call and later extended by RewardVideoCallback.
            val jsonData = if (data != null) {
                XReadableJSONUtils.xReadableMapToJSONObject(data)
            } else {
                null
            }
            val view = contextProviderFactory?.provideInstance(IViewListener::class.java)?.webview
            if (view == null) {
                onFailure(callback, 0, "webview not provided in host")
                return
            }
            // Missing data fails with bridge code 2 and error_code 90031, while a missing ad_rit
            // below uses code 3 and error_code 90012. Both carry error_msg input_params_empty.
            if (jsonData == null) {
                val errorInfo = LinkedHashMap<String, Any>()
                try {
                    errorInfo["error_code"] = 90031
                    errorInfo["error_msg"] = "input_params_empty"
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                onFailure(callback, 2, "data empty", errorInfo)
            } else {
                // optString returns an empty string when ad_rit is absent, so both a missing and
                // an empty value fail the isEmpty check.
                val adRit = jsonData.optString("ad_rit")
                if (TextUtils.isEmpty(adRit)) {
                    val errorInfo = LinkedHashMap<String, Any>()
                    try {
                        errorInfo["error_code"] = 90012
                        errorInfo["error_msg"] = "input_params_empty"
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    onFailure(callback, 3, "failed", errorInfo)
                } else {
                    LuckyCatConfigManager.getInstance().showRewardVideoAd(context, adRit, jsonData, "task",
                            RewardVideoCallback(jsonData, view)
                    )
                    // This reply goes out right after the ad request, before any reward result
                    // exists. The result arrives through RewardVideoCallback as an event on the
                    // webview.
                    val info = LinkedHashMap<String, Any>()
                    info["is_new_version"] = true
                    onSuccess(callback, info, "success")
                }
            }
        }
    }

     /**
      * Nested rather than inner, so it holds no reference to RewardVideoAdMethod. It needs only
      * the request data and the webview that receives the event.
      */
     class RewardVideoCallback(private val dataJson: JSONObject, private val view: WebView) : IRewardVideoAdCallback {

        override fun onRewardSuccess(rewardData: RewardData) {
            try {
                val info = JSONObject()
                // Only a verified result adds extra: is_sub_rit is written into the request JSON
                // itself, which is then sent as extra. Other result codes send just the four flag
                // fields.
                if (rewardData.resultCode == RewardData.RESULT_CODE_VERITY_SUCCESS) {
                    dataJson.put("is_sub_rit", rewardData.isAwardAgain)
                    info.put("extra", dataJson)
                }
                info.put("is_new_version", true)
                info.put("is_award_again", rewardData.isAwardAgain)
                info.put("result_code", rewardData.resultCode)
                info.put("hit_cache", rewardData.hitCache)
                JsBridge.sendEvent("rewardAdVideoStatusChange", info, view)
            } catch (e: Exception) {
                Logger.error("ShowRewardVideoAdMethodV2", e.message ?: "reward error")
            }
        }

        override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
            try {
                val info = JSONObject()
                info.put("sdk_error_code", sdkErrorCode)
                info.put("error_code", errorCode)
                info.put("error_msg", errorMsg ?: "")
                JsBridge.sendEvent("rewardAdVideoStatusChange", info, view)
            } catch (e: Exception) {
                Logger.error("ShowRewardVideoAdMethodV2", e.message ?: "reward error")
            }
        }
    }
}
