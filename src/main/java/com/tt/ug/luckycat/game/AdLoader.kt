/*
 * Base class for ad SDK adapters. Subclasses override the loads they support; the others do
 * nothing (screen, banner, preload, express) or fail at once (reward video). loadTime feeds
 * isValid, which gives a loader a one-hour lifetime, and canReuse defaults to true. The
 * companion's buildUserDataJson turns a uid and extra entries into a JSON array of name/value
 * objects.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.impl.ad.IBannerAdCallback
import org.json.JSONArray
import org.json.JSONObject

abstract class AdLoader {
    var loadTime: Long = 0
    var requestStartTime: Long = 0
    var responseTime: Long = 0

    /**
     * The default does nothing and never calls the callback, so a caller gets no answer unless a
     * subclass overrides this.
     */
    open fun loadScreenAd(
            context: Activity,
            rit: String,
            userData: Map<String, String>,
            callback: ScreenAdLoadCallback
    ) {
    }

    open fun loadAdByKey(adKey: AdKey, userData: Map<String, String>, isPreload: Boolean, listener: AdPreloadListener) {
    }

    open fun loadAdByKeyWithActivity(activity: Activity, adKey: AdKey, userData: Map<String, String>, listener: ExpressAdListener) {
    }

    open fun loadBannerAd(
            context: Activity,
            rit: String,
            userData: Map<String, String>,
            callback: IBannerAdCallback
    ) {
    }

    /**
     * Loads a reward video to play later. An SDK without reward videos fails at once.
     */
    open fun loadRewardVideoAd(context: Context, rit: String, userData: Map<String, String>, callback: IRewardVideoAdCallback) {
        callback.onRewardFail(RewardVideoAdLoader.ERROR_NO_AD, "reward video not supported", RewardVideoAdLoader.STATUS_LOAD_FAILED)
    }

    /**
     * Plays a reward video, the one loaded before if any. An SDK without reward videos fails at
     * once.
     */
    open fun showRewardVideoAd(activity: Activity, rit: String, userData: Map<String, String>, callback: IRewardVideoAdCallback) {
        callback.onRewardFail(RewardVideoAdLoader.ERROR_NO_AD, "reward video not supported", RewardVideoAdLoader.STATUS_LOAD_FAILED)
    }

    fun isValid(): Boolean {
        // The elapsed time is measured on the monotonic clock since loadTime; while loadTime is
        // still 0 it equals the device uptime.
        val elapse = SystemClock.elapsedRealtime() - loadTime
        Logger.debug("IAdLoader", "check valid, expire after" + elapse + "ms")
        // 60 * 60 * 1000 = 3,600,000 ms, one hour; the Long suffix keeps the comparison in Long.
        return elapse < 60 * 60 * 1000L
    }

    open fun canReuse(): Boolean {
        return true
    }

    companion object {
        /**
         * Example: uid 42 and extra {a=b} give
         * [{"name":"external_uid","value":"42"},{"name":"a","value":"b"}]; uid 0 gives
         * [{},{"name":"a","value":"b"}]. On an exception the empty string is returned.
         */
        fun buildUserDataJson(uid: Long, extra: Map<String, String>): String {
            var userData = ""
            try {
                val companyKeyArray = JSONArray()
                val uidJson = JSONObject()
                if (uid > 0) {
                    uidJson.put("name", "external_uid")
                    uidJson.put("value", uid.toString())
                }
                // the uid entry is always added, empty when there is no uid
                companyKeyArray.put(uidJson)
                for (key in extra.keys) {
                    val extraJson = JSONObject()
                    extraJson.put("name", key)
                    extraJson.put("value", extra[key])
                    companyKeyArray.put(extraJson)
                }
                userData = companyKeyArray.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return userData
        }
    }

}
