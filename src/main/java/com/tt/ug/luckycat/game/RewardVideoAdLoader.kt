/*
 * Both entry points share findLoader, which reports failure to the callback itself and returns
 * null, so callers just return. preload and start differ only in calling loadRewardVideoAd or
 * showRewardVideoAd. Each call builds fresh user data. Every failure raised here uses ERROR_NO_AD.
 * The status is STATUS_LOAD_FAILED for anything before a loader exists and STATUS_SHOW_FAILED for
 * a non-activity context.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import java.util.UUID

/**
 * Reward videos through the ad SDK found on the class path (AdLoaderFactory): preload one for a
 * slot, or play one. Every outcome reaches the callback as the RewardData codes (load, show,
 * click, complete, skip, reward verified, close) or as onRewardFail.
 */
object RewardVideoAdLoader {

    private const val TAG = "RewardVideoAdLoader"

    /** onRewardFail's status when no reward video could be loaded. */
    const val STATUS_LOAD_FAILED = 90040

    /** onRewardFail's status when a loaded reward video could not be played. */
    const val STATUS_SHOW_FAILED = 90041

    const val ERROR_NO_AD = -1

    /**
     * Loads a reward video for [rit] so that a later [startRewardVideoAd] plays it at once:
     * RESULT_CODE_LOAD_SUCCESS (hitCache when one was already loaded) or onRewardFail.
     */
    @JvmStatic
    fun preloadRewardVideoAd(context: Context, rit: String?, callback: IRewardVideoAdCallback) {
        val loader = findLoader(rit, callback) ?: return
        // rit!! cannot throw here: findLoader returns a loader only after rejecting a null rit.
        loader.loadRewardVideoAd(context, rit!!, buildUserData(), callback)
    }

    /**
     * Plays a reward video for [rit] on [context], which must be an Activity: the preloaded one,
     * else one loaded now.
     */
    @JvmStatic
    fun startRewardVideoAd(context: Context, rit: String?, callback: IRewardVideoAdCallback) {
        // The activity check comes before the rit check. A bad context with an empty rit therefore
        // reports STATUS_SHOW_FAILED, not the load status.
        if (context !is Activity) {
            Logger.error(TAG, "reward video needs an activity, got $context")
            callback.onRewardFail(ERROR_NO_AD, "context is not an activity", STATUS_SHOW_FAILED)
            return
        }
        val loader = findLoader(rit, callback) ?: return
        loader.showRewardVideoAd(context, rit!!, buildUserData(), callback)
    }

    private fun findLoader(rit: String?, callback: IRewardVideoAdCallback): AdLoader? {
        // Rejects a null or empty rit. Past this check, rit is known to be non-null, which is why
        // the callers' rit!! holds.
        if (rit == null || TextUtils.isEmpty(rit)) {
            callback.onRewardFail(ERROR_NO_AD, "rit id empty", STATUS_LOAD_FAILED)
            return null
        }
        val loader = AdLoaderFactory.getLoader(rit)
        if (loader == null) {
            callback.onRewardFail(ERROR_NO_AD, "no ad sdk", STATUS_LOAD_FAILED)
        }
        return loader
    }

    private fun buildUserData(): Map<String, String> {
        val userData = HashMap<String, String>()
        // A new UUID per call, so a preload and the later show carry different jf_req_id values.
        userData["jf_req_id"] = UUID.randomUUID().toString()
        // A null device id becomes an empty value rather than a missing key, so the map always
        // holds both keys.
        userData["media_did"] = LuckyCatConfigManager.getInstance().deviceId ?: ""
        return userData
    }
}
