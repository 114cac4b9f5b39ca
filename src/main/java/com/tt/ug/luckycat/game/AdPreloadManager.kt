/*
 * Preloads one express ad for the sign-in slot named in a settings payload, either at once or
 * after a delay on the main thread. Each attempt must pass FeatureSwitch's express-ad gate for the
 * current network, then find the payload's express_ad_preload_config, then get a loader from
 * AdLoaderFactory for the slot id. If any step fails, the attempt ends, logging at most one error.
 */
package com.tt.ug.luckycat.game

import android.os.Handler
import android.text.TextUtils
import org.json.JSONObject
import java.util.UUID

object AdPreloadManager {

    private const val TAG = "LuckyCatAdPreloadManager"

    fun preloadExpressAdDelayed(data: JSONObject, delay: Long) {
        // With no context or no main looper, nothing is scheduled and nothing is logged.
        val context = LuckyCatConfigManager.getInstance().getContext() ?: return
        val looper = context.mainLooper ?: return
        Handler(looper).postDelayed({ preloadExpressAd(data) }, delay)
    }

    fun preloadExpressAd(data: JSONObject) {
        // When the saved network type is anything but "all", only a WIFI connection passes this
        // gate.
        val enable = FeatureSwitch.isExpressAdEnabled(NetworkUtils.getNetworkType(LuckyCatConfigManager.getInstance().getContext()) == NetworkUtils.NetworkType.WIFI)
        if (!enable) {
            Logger.error(TAG, "settings disable preload ad")
            return
        }
        val settings = data.optJSONObject("settings")
        val preloadConfig = settings?.optJSONObject("express_ad_preload_config")
        if (preloadConfig == null) {
            Logger.error(TAG, "express ad settings empty")
            return
        }
        val enablePreload = preloadConfig.optBoolean("is_signin_preload", true)
        val adRit = preloadConfig.optString("signin_ad_rit", "")
        // Preloading stays on unless the payload sets is_signin_preload to false. A missing or
        // empty slot id ends the call without a log.
        if (!(enablePreload && !TextUtils.isEmpty(adRit))) return
        val loader = AdLoaderFactory.getLoader(adRit)
        if (loader == null) {
            Logger.error(TAG, "ad_rit = null")
            return
        }
        val params = HashMap<String, String>()
        params["jf_req_id"] = UUID.randomUUID().toString()
        params["media_did"] = LuckyCatConfigManager.getInstance().getDeviceId()
        loader.loadAdByKey(AdKey(adRit, 500f, 0f), params, true, object : AdPreloadListener {
            override fun onAdPreLoaded(fromCache: Boolean) {
                Logger.info(TAG, "express preload success $adRit")
            }

            override fun onAdPreLoadFail(errorCode: Int, reason: String?) {
                Logger.error(TAG, "preLoadNativeExpressAd error $errorCode $reason")
            }
        })
    }
}
