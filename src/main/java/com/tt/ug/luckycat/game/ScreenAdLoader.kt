/*
 * Entry point for screen and banner ads. Each call checks that the rit is not empty and gets a
 * loader from AdLoaderFactory keyed by that rit. It adds user data holding a fresh random request
 * id and the AppLog device id, then hands off to the loader. If the rit is empty or no SDK loader
 * exists, the call ends at once with callback.onFail(-1, ...).
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.TextUtils
import com.bytedance.applog.AppLog
import com.bytedance.ug.sdk.luckycat.impl.ad.IBannerAdCallback
import java.util.HashMap
import java.util.UUID

object ScreenAdLoader {

    private const val TAG = "ScreenAdLoader"

    fun loadScreenAd(
            activity: Activity,
            adRit: String,
            callback: ScreenAdLoadCallback
    ) {
        // An empty rit, or no SDK loader, fails at once through the callback.
        if (TextUtils.isEmpty(adRit)) {
            Logger.error(TAG, "context == null or rit id empty")
            callback.onFail(-1, "rit id empty")
            return
        }
        // Because the rit is the cache key, each rit reuses its own loader across calls.
        val loader = AdLoaderFactory.getLoader(adRit)
        // A new UUID is made on each call, so every request carries a distinct jf_req_id.
        val reqId = UUID.randomUUID().toString()
        val userData = HashMap<String, String>()
        userData["jf_req_id"] = reqId
        userData["media_did"] = AppLog.getDid()
        if (loader != null) {
            loader.loadScreenAd(activity, adRit, userData, callback)
        } else {
            callback.onFail(-1, "no ad sdk")
        }
    }

    fun loadBannerAd(
        activity: Activity,
        adRit: String,
        callback: IBannerAdCallback
    ) {
        // This does the same as loadScreenAd, but routes to the banner path.
        if (TextUtils.isEmpty(adRit)) {
            Logger.error(TAG, "context == null or rit id empty")
            callback.onFail(-1, "rit id empty")
            return
        }
        val loader = AdLoaderFactory.getLoader(adRit)
        val reqId = UUID.randomUUID().toString()
        val userData = HashMap<String, String>()
        userData["jf_req_id"] = reqId
        userData["media_did"] = AppLog.getDid()
        if (loader != null) {
            loader.loadBannerAd(activity, adRit, userData, callback)
        } else {
            callback.onFail(-1, "no ad sdk")
        }
    }
}
