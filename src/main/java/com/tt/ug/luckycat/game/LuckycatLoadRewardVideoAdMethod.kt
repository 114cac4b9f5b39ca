/*
 * Handles luckycatLoadRewardVideoAd by checking for a host Context and a view listener with a
 * webview, reading ad_rit from the "data" map, and then asking the shared config manager to
 * preload a reward video ad. Each failed check calls onFailure and returns, so the preload starts
 * only when every input is present. The preload result arrives later through
 * IRewardVideoAdCallback, which completes the same bridge callback either with hit_cache or with
 * error codes.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import org.json.JSONException

class LuckycatLoadRewardVideoAdMethod : XCoreBridgeMethod() {
    override fun getName() = "luckycatLoadRewardVideoAd"

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.debug("js-bridge", "$name called with params $params")
        // If the provider factory is null or it supplies no Context, the call ends with code 0.
        val context = contextProviderFactory
                ?.provideInstance(Context::class.java)
                ?: kotlin.run {
                    onFailure(callback, 0, "context not provided in host")
                    return
                }

        // jsonObject stays null when "data" is absent, but that is checked only after the webview
        // check below, so a missing webview is reported before missing data.
        val jsonObject = params.getMap("data")
                ?.let {
                    XReadableJSONUtils.xReadableMapToJSONObject(it)
                } ?: kotlin.run {
                    null
                }

        // 需要宿主提供带有webview的listener
        contextProviderFactory
                ?.provideInstance(IViewListener::class.java)
                ?.webview
                ?: kotlin.run {
                    onFailure(callback, 0, "webview not provided in host")
                    return
                }

        jsonObject ?: kotlin.run {
            val data = mutableMapOf<String, Any>()
            try {
                data.put("error_code", 90031)
                data.put("error_msg", "input_params_empty")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Missing data fails with code 2, and the payload carries error_code 90031.
            onFailure(callback, 2, "data empty", data)
            return
        }

        val rit = jsonObject.optString("ad_rit")

        // A missing or empty ad_rit fails with code 3, and the payload carries error_code 90012.
        if (TextUtils.isEmpty(rit)) {
            val data = mutableMapOf<String, Any>()
            try {
                data.put("error_code", 90012)
                data.put("error_msg", "input_params_empty")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            onFailure(callback, 3, "failed", data)
            return
        }

        // handle returns after this call, and one of the two callback methods below completes the
        // bridge callback later.
        LuckyCatConfigManager.getInstance().preloadRewardVideoAd(
                context,
                rit,
                jsonObject,
                object : IRewardVideoAdCallback {
                    override fun onRewardSuccess(rewardData: RewardData) {
                        try {
                            onSuccess(callback, mutableMapOf<String, Any>().apply {
                                // The success payload carries only hit_cache from RewardData.
                                put("hit_cache", rewardData.hitCache)
                            })
                        } catch (e2: Exception) {
                            Logger.error("ShowRewardVideoAdMethodV2", e2.message ?: "reward error")
                        }
                    }

                    override fun onRewardFail(errorCode: Int, errorMsg: String?, sdkErrorCode: Int) {
                        try {
                            // Failure uses code -1 and passes on the ad error code, message and
                            // SDK error code. Anything thrown while replying is logged, not
                            // rethrown.
                            onFailure(callback, -1, errorMsg ?: "", mutableMapOf<String, Any>().apply {
                                put("sdk_error_code", sdkErrorCode)
                                put("error_code", errorCode)
                                put("error_msg", errorMsg ?: "")
                            })
                        } catch (e2: Exception) {
                            Logger.error("luckycatLoadRewardVideoAd", e2.message ?: "reward error")
                        }
                    }
                }
        )
    }
}
