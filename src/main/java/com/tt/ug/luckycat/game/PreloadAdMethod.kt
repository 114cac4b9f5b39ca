/*
 * Validates an ad preload request from a web page and hands it to an ad loader. handle turns the
 * "data" map into JSON, checks its fields, asks FeatureSwitch whether preloading is allowed on the
 * current network, picks a loader from AdLoaderFactory by ad_rit and starts loadAdByKey.
 * Rejections answer the callback directly, while the load outcome answers it from the
 * AdPreloadListener.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import org.json.JSONException
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.UUID

class PreloadAdMethod : XCoreBridgeMethod() {

    override fun getName() = "luckycatPreloadAd"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")
        val context = contextProviderFactory?.provideInstance(Context::class.java)
        if (context != null) {
            val data = params.getMap("data")
            val hostData = if (data != null) {
                XReadableJSONUtils.xReadableMapToJSONObject(data)
            } else null

            // A null here means the "data" key was absent, so the request fails with code 2 and
            // the error map carries error_code and error_msg.
            if (hostData == null) {
                val errorInfo = LinkedHashMap<String, Any?>()
                try {
                    errorInfo["error_code"] = 90031
                    errorInfo["error_msg"] = "input_params_empty"
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                onFailure(callback, 2, "data empty", errorInfo)
                return
            }

            // optString returns "" and optInt returns 0 for missing keys, so absent fields fall
            // through to the check below rather than throwing.
            val adRit: String = hostData.optString("ad_rit")
            val adWidth: Int = hostData.optInt("express_ad_width")
            val adType: String = hostData.optString("ad_type")

            // All three must hold: a non-empty ad_rit, a positive width, and an ad_type of exactly
            // "express_ad". For example, width 0 or type "banner" both give code 3.
            if (TextUtils.isEmpty(adRit)
                || adWidth <= 0
                || !"express_ad".contentEquals(adType)
            ) {
                val errorInfo = LinkedHashMap<String, Any?>()
                errorInfo["error_code"] = 90031
                errorInfo["error_msg"] = "input_params_empty"
                onFailure(callback, 3, "params error", errorInfo)
                return
            }

            // The flag passed is true only on WIFI, so FeatureSwitch can decide differently by
            // network type. A disabled result fails with code 1.
            if (!FeatureSwitch.isExpressAdEnabled(NetworkUtils.getNetworkType(context) === NetworkUtils.NetworkType.WIFI)) {
                Logger.error(name, "settings disable preload ad")
                onFailure(callback, 1, "settings disable preload ad", mutableMapOf())
                return
            }

            val loader = AdLoaderFactory.getLoader(adRit)
            if (loader == null) {
                Logger.error(name, "ad_rit = null")
                onFailure(callback, 3, "params error ad rit is null", mutableMapOf())
                return
            }

            val extra = HashMap<String, String>()
            val reqId = UUID.randomUUID().toString()
            extra["jf_req_id"] = reqId
            val configManager = LuckyCatConfigManager.getInstance()
            val deviceId = configManager.deviceId
            extra["media_did"] = deviceId
            // The AdKey takes the width as a float, so 360 becomes 360.0f, with 0.0f as its third
            // argument.
            loader.loadAdByKey(
                AdKey(adRit, adWidth.toFloat(), 0.0f),
                extra,
                true,
                object : AdPreloadListener {
                    override fun onAdPreLoaded(hitCache: Boolean) {
                        val result = mutableMapOf<String, Any?>()
                        result["hit_cache"] = hitCache
                        onSuccess(callback, result)
                    }

                    // A null message becomes "". The loader's own code is copied into error_code,
                    // while the bridge failure code is always -1.
                    override fun onAdPreLoadFail(code: Int, msg: String?) {
                        val message = msg ?: ""
                        val errorInfo = LinkedHashMap<String, Any?>()
                        errorInfo["error_code"] = code
                        errorInfo["error_msg"] = message
                        this@PreloadAdMethod.onFailure(
                            callback,
                            -1, message, errorInfo
                        )
                    }
                })
        } else {
            onFailure(callback, 0, "context not provided in host")
        }
    }
}
