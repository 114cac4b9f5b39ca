/*
 * Loads and shows four kinds of ads through one native loader: full-screen video, banner express,
 * feed express and reward video. Full-screen and banner requests load and display in one step and
 * report to their callbacks. Feed ads use a one-item cache: loadAdByKey fills expressAd, and
 * loadAdByKeyWithActivity renders it if it is under an hour old, then clears it and starts a
 * preload for the next call. Reward videos keep one cached ad the same way, filled by
 * loadRewardVideoAd and used up by showRewardVideoAd. The timing fields requestStartTime,
 * responseTime and loadTime are shared by the feed load and render paths.
 */
package com.bytedance.ug.sdk.luckycat.impl.ad

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.support.annotation.Keep
import android.text.TextUtils
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.callback.RewardData
import com.tt.ug.luckycat.game.AdKey
import com.tt.ug.luckycat.game.AdLoader
import com.tt.ug.luckycat.game.AdPreloadListener
import com.tt.ug.luckycat.game.AdSizeHelper
import com.tt.ug.luckycat.game.EventReporter
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.ExpressAdListener
import com.tt.ug.luckycat.game.RewardVideoAdLoader
import com.tt.ug.luckycat.game.ScreenAdLoadCallback
import com.tt.ug.luckycat.game.ViewUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * 全屏视频
 * Banner
 * 信息流
 */
class OpenAdLoader : AdLoader() {

    /**
     * Built once per loader from the config manager's context; every request kind below goes
     * through it.
     */
    private val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(LuckyCatConfigManager.getInstance().context)
    /**
     * Single cached feed ad: set by a successful loadAdByKey and cleared when rendered or expired;
     * canReuse reports whether it is present.
     */
    private var expressAd: TTNativeExpressAd? = null
    /**
     * One preloaded reward video, played (and dropped) by the next showRewardVideoAd.
     */
    private var rewardVideoAd: TTRewardVideoAd? = null

    companion object {
        const val TAG = "OpenRedRewardAd"

        /**
         * Builds one {"name","value"} object per map entry, e.g. {"a"="1"} gives
         * [{"name":"a","value":"1"}], and an empty map gives "[]". On any exception it prints the
         * stack trace and returns the empty initial value. Only loadAdByKey uses this form; the
         * other paths use AdLoader.buildUserDataJson with the uid.
         */
        private fun buildUserDataJson(userData: Map<String, String>): String {
            var userDataJson = ""
            try {
                val jsonArray = JSONArray()
                userData.keys.forEach { key ->
                    val jsonObject = JSONObject()
                    jsonObject.put("name", key)
                    jsonObject.put("value", userData[key] ?: "")
                    jsonArray.put(jsonObject)
                }
                userDataJson = jsonArray.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return userDataJson
        }

        /**
         * One load event per feed request; a cache hit reports duration 0 and code 0, and a fresh
         * load reports responseTime - requestStartTime.
         */
        private fun reportLoad(isPreload: Boolean,hitCache: Boolean, rit: String, duration: Long, code: Int) {
            EventReporter.reportEvent(
                "pangrowth_luckycat_express_ad_load",
                "rit" to rit,
                "duration" to duration,
                "code" to code,
                "hit_cache" to hitCache,
                "is_preload" to isPreload
            )
        }

        /**
         * Routes a feed ad's dislike and interaction callbacks to the ExpressAdListener passed to
         * loadAdByKeyWithActivity.
         */
        private fun bindRenderListeners(activity: Activity, ad: TTNativeExpressAd, listener: ExpressAdListener) {
            // Only a selected dislike reaches the listener; show and cancel are ignored.
            ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
                @Keep
                override fun onShow() {
                }

                @Keep
                override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                    listener.onDislike()
                }

                @Keep
                override fun onCancel() {
                }
            })
            ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                @Keep
                override fun onAdClicked(view: View?, type: Int) {
                    listener.onAdClicked()
                }

                @Keep
                override fun onAdShow(view: View?, type: Int) {
                    listener.onAdShow()
                }

                @Keep
                override fun onRenderFail(view: View?, msg: String?, code: Int) {
                    listener.onRenderFail(
                        code,
                        "Ad view render failed. ${msg ?: ""}"
                    )
                    Logger.error(TAG, "onRenderFail $code ${msg ?: ""}")
                }

                @Keep
                override fun onRenderSuccess(view: View?, left: Float, top: Float) {
                    // A success callback with no view becomes a render failure with code -2, so
                    // the listener gets either a view or a failure.
                    if (view != null) {
                        listener.onRenderSuccess(view)
                        Logger.info(TAG, "onRenderSuccess")
                    } else {
                        listener.onRenderFail(-2, "Ad view is null on render success.")
                    }
                }
            })
        }

        /**
         * Banner counterpart of the dislike binding in bindRenderListeners: only a selection is
         * forwarded, as onDislikeSelect.
         */
        private fun bindDislike(ad: TTNativeExpressAd, activity: Activity, callback: IBannerAdCallback) {
            ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
                override fun onShow() {
                }

                override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                    callback.onDislikeSelect()
                }

                override fun onCancel() {
                }
            })
        }
    }

    /**
     * Loads one full-screen video and shows it as soon as it arrives. An empty rit returns after
     * logging, without calling the callback.
     */
    override fun loadScreenAd(context: Activity, rit: String, userData: Map<String, String>, callback: ScreenAdLoadCallback) {
        Logger.debug(TAG, "loadInteractionAd start" + rit)
        if (TextUtils.isEmpty(rit)) {
            Logger.error(TAG, "loadInteractionAd pre check error")
            return
        }
        val slot = AdSlot.Builder()
            .setCodeId(rit)
            .setSupportDeepLink(true)
            .setAdLoadType(TTAdLoadType.LOAD)
            .setUserData(AdLoader.buildUserDataJson(LuckyCatConfigManager.getInstance().getUid(), userData))
            .build()
        // Load errors go to onFail with an empty message in place of null.
        adNative.loadFullScreenVideoAd(slot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                callback.onFail(code, message ?: "")
                Logger.error(TAG, "loadScreenAd load onError" + code + " " + message)
            }

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                Logger.debug(TAG, "loadScreenAd onFullScreenVideoAdLoad")
                // If the SDK hands back a null ad, the ?. calls skip binding and showing, but
                // onSuccess below is still called.
                ad?.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                    override fun onAdShow() {
                        //广告展示
                        callback.onShow()
                    }

                    override fun onAdVideoBarClick() {
                        //广告的下载bar点击回调
                    }

                    override fun onAdClose() {
                        //广告关闭
                        callback.onClose()
                    }

                    override fun onVideoComplete() {
                        //广告播放结束

                    }

                    override fun onSkippedVideo() {
                        //广告跳过
                    }
                })
                // Showing starts before onSuccess is sent; show and close then reach the callback
                // through the listener above.
                ad?.showFullScreenVideoAd(context)
                callback.onSuccess()
            }

            override fun onFullScreenVideoCached() {
            }

            override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                Logger.debug(TAG, "loadScreenAd onFullScreenVideoCached")
            }
        })

    }

    /**
     * Loads one banner express ad and renders it. An empty rit returns without calling the
     * callback.
     */
    override fun loadBannerAd(context: Activity, rit: String, userData: Map<String, String>, callback: IBannerAdCallback) {
        Logger.debug(TAG, "loadBannerAd start" + rit)
        if (TextUtils.isEmpty(rit)) {
            Logger.error(TAG, "loadBannerAd pre check error")
            return
        }
        // Screen width in dp, with height set to 15% of it; e.g. a 360dp-wide screen asks for a
        // 360 x 54 dp view.
        val feedWidth = AdSizeHelper.px2dp(context, AdSizeHelper.getScreenWidth(context))
        val feedHeight = feedWidth * 0.15f
        val adSlot = AdSlot.Builder()
            .setCodeId(rit)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(feedWidth, feedHeight)
            .setAdLoadType(TTAdLoadType.LOAD)
            .setUserData(AdLoader.buildUserDataJson(LuckyCatConfigManager.getInstance().getUid(), userData))
            .build()
        adNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                Logger.error(TAG, "loadBannerExpressAd onError" + code + " " + message)
                callback.onFail(code, message ?: "")
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                Logger.debug(TAG, "loadBannerExpressAd onNativeExpressAdLoad")
                // An empty or null list returns without calling the callback, so neither success
                // nor failure is reported.
                if (ads.isNullOrEmpty()) {
                    return
                }

                val ad = ads[0]
                // Passes 30000 ms as the slide interval.
                ad.setSlideIntervalTime(30000)
                ad.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                    override fun onAdShow(view: View?, type: Int) {

                    }

                    override fun onAdDismiss() {
                    }

                    override fun onAdClicked(view: View?, type: Int) {
                    }

                    override fun onRenderFail(view: View?, message: String, code: Int) {

                    }

                    // Only a render success with a non-null view reaches the callback; show,
                    // dismiss, click and render failure are ignored.
                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        view?.let {
                            Logger.debug(TAG, "loadBannerExpressAd onRenderSuccess")
                            callback.onRenderSuccess(it)
                        }
                    }
                })
                // Listeners and dislike are bound before render() so no render result is missed.
                bindDislike(ad, context, callback)
                ad.render()
            }
        })
    }

    /**
     * Preload step of the feed cache. With an ad already cached it reports a hit at once and sends
     * no request; otherwise it asks for one PRELOAD ad.
     */
    override fun loadAdByKey(adKey: AdKey, userData: Map<String, String>, isPreload: Boolean, listener: AdPreloadListener) {
        if (expressAd != null) {
            listener.onAdPreLoaded(true)
            Logger.debug(TAG, "preLoadNativeExpressAd ${adKey.codeId} hitCache true")
            reportLoad(isPreload, true, adKey.codeId, 0,0)
            return
        }
        Logger.debug(TAG, "preLoadNativeExpressAd ${adKey.codeId} hitCache false, try to load new NativeExpressAd")
        // Accepted width is adKey.width in dp minus 10, e.g. 1080 px at density 3 gives 360 - 10 =
        // 350 dp; the height passed is 0.
        val slot = AdSlot.Builder()
            .setCodeId(adKey.codeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(ViewUtils.pxToDp(adKey.width)-10f, 0f)
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .setUserData(buildUserDataJson(userData))
            .build()
        // responseTime is set in either callback; the reported duration is responseTime -
        // requestStartTime.
        requestStartTime=SystemClock.elapsedRealtime()
        adNative.loadNativeExpressAd(slot, object : TTAdNative.NativeExpressAdListener {

            @Keep
            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // Stamped before the empty check so both the empty and the success branch can
                // report a duration.
                responseTime=SystemClock.elapsedRealtime()
                if (ads.isNullOrEmpty()) {
                    listener.onAdPreLoadFail(-1, "Load ad return empty data.")
                    Logger.error(TAG, "loadNativeExpressAd onNativeExpressAdLoad data empty")
                    reportLoad(isPreload,false, adKey.codeId,responseTime - requestStartTime, -1)
                    return
                }
                // Only the first ad is kept, and loadTime stamps it for the one-hour age check in
                // loadAdByKeyWithActivity.
                expressAd = ads.first()
                listener.onAdPreLoaded(false)
                loadTime=SystemClock.elapsedRealtime()
                Logger.info(TAG, "loadNativeExpressAd onNativeExpressAdLoad success")
                reportLoad(isPreload,false,adKey.codeId,responseTime - requestStartTime, 0)
            }

            @Keep
            override fun onError(code: Int, msg: String?) {
                // SDK errors are passed through with their own code; an empty list uses -1
                // instead.
                listener.onAdPreLoadFail(code, msg)
                Logger.error(TAG, "loadNativeExpressAd onError $code $msg")
                responseTime=SystemClock.elapsedRealtime()
                reportLoad(isPreload,false,adKey.codeId,responseTime - requestStartTime, code)
            }

        })
    }

    /**
     * Renders a feed ad for the activity, using the cached one when it is fresh enough or loading
     * one first when it is not.
     */
    override fun loadAdByKeyWithActivity(activity: Activity, adKey: AdKey, userData: Map<String, String>, listener: ExpressAdListener) {
        if (expressAd != null) {
            // Age of the cached ad in ms; e.g. loaded 10 minutes ago gives 600,000, below
            // 3,600,000 (one hour), so it is rendered.
            val time = SystemClock.elapsedRealtime() - loadTime
            Logger.debug("IAdLoader", "check valid, expire after${time}ms")
            if (time < 3600_000) {
                Logger.debug(TAG, "renderNativeExpressAd ${adKey.codeId} hitCache true")
                renderNativeExpressAdSelf(adKey, userData, activity, listener)
                return
            }
            // Older than that it is dropped, so the load below fetches a new one.
            expressAd = null
        }
        Logger.debug(TAG, "renderNativeExpressAd ${adKey.codeId} hitCache false")
        // On a miss, loads with isPreload false and renders once it arrives; failure goes to
        // onLoadFail and nothing is rendered.
        loadAdByKey(adKey, userData, false, object : AdPreloadListener {
            override fun onAdPreLoaded(hitcache: Boolean) {
                renderNativeExpressAdSelf(adKey, userData, activity, listener)
            }

            override fun onAdPreLoadFail(code: Int, msg: String?) {
                listener.onLoadFail(code, msg)
            }
        })

    }

    /**
     * Renders the cached ad if any, clears the cache, then starts a preload with isPreload true
     * whose result is ignored, so the next call may find a cached ad. The cache must be cleared
     * before loadAdByKey, or it would see the ad just rendered, report a hit and send no request.
     */
    private fun renderNativeExpressAdSelf(adKey: AdKey, userData: Map<String, String>, activity: Activity, listener: ExpressAdListener) {
        expressAd?.let { ad ->
            bindRenderListeners(activity, ad, listener)
            ad.render()
        }
        expressAd = null
        loadAdByKey(adKey, userData, true, object : AdPreloadListener {
            override fun onAdPreLoaded(hitcache: Boolean) {
            }

            override fun onAdPreLoadFail(code: Int, msg: String?) {
            }
        })
    }

    /**
     * True only while an unrendered feed ad is cached.
     */
    override fun canReuse(): Boolean {
        return expressAd != null
    }

    /**
     * Preloads one reward video. With one already cached it reports load success with true as the
     * last RewardData argument and sends no request; a fresh PRELOAD load stores the ad and
     * reports false there.
     */
    override fun loadRewardVideoAd(context: Context, rit: String, userData: Map<String, String>, callback: IRewardVideoAdCallback) {
        if (rewardVideoAd != null) {
            callback.onRewardSuccess(RewardData(RewardData.RESULT_CODE_LOAD_SUCCESS, false, true))
            return
        }
        requestRewardVideoAd(rit, userData, TTAdLoadType.PRELOAD, callback) { ad ->
            rewardVideoAd = ad
            callback.onRewardSuccess(RewardData(RewardData.RESULT_CODE_LOAD_SUCCESS, false, false))
        }
    }

    override fun showRewardVideoAd(activity: Activity, rit: String, userData: Map<String, String>, callback: IRewardVideoAdCallback) {
        // A cached ad is taken and cleared before it plays, so each cached ad is played at most
        // once.
        val cached = rewardVideoAd
        if (cached != null) {
            rewardVideoAd = null
            callback.onRewardSuccess(RewardData(RewardData.RESULT_CODE_LOAD_SUCCESS, false, true))
            playRewardVideoAd(activity, cached, callback)
            return
        }
        // On a miss the ad is loaded with LOAD type and played right away, and it is not cached.
        requestRewardVideoAd(rit, userData, TTAdLoadType.LOAD, callback) { ad ->
            callback.onRewardSuccess(RewardData(RewardData.RESULT_CODE_LOAD_SUCCESS, false, false))
            playRewardVideoAd(activity, ad, callback)
        }
    }

    /**
     * Shared request for both reward paths: SDK errors and a null ad both end in onRewardFail with
     * STATUS_LOAD_FAILED, and only a non-null ad reaches onLoaded.
     */
    private fun requestRewardVideoAd(rit: String, userData: Map<String, String>, loadType: TTAdLoadType,
                                     callback: IRewardVideoAdCallback, onLoaded: (TTRewardVideoAd) -> Unit) {
        Logger.debug(TAG, "loadRewardVideoAd start $rit")
        val slot = AdSlot.Builder()
            .setCodeId(rit)
            .setSupportDeepLink(true)
            .setAdLoadType(loadType)
            .setUserData(AdLoader.buildUserDataJson(LuckyCatConfigManager.getInstance().getUid(), userData))
            .build()
        adNative.loadRewardVideoAd(slot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                Logger.error(TAG, "loadRewardVideoAd onError $code $message")
                // A null message becomes an empty string.
                callback.onRewardFail(code, message ?: "", RewardVideoAdLoader.STATUS_LOAD_FAILED)
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                if (ad == null) {
                    callback.onRewardFail(RewardVideoAdLoader.ERROR_NO_AD, "no reward video", RewardVideoAdLoader.STATUS_LOAD_FAILED)
                    return
                }
                onLoaded(ad)
            }

            override fun onRewardVideoCached() {
            }

            override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                Logger.debug(TAG, "loadRewardVideoAd onRewardVideoCached")
            }
        })
    }

    /**
     * Each thing the video reports goes to the callback as its RewardData code; the reward is
     * reported only when the SDK verified it.
     */
    private fun playRewardVideoAd(activity: Activity, ad: TTRewardVideoAd, callback: IRewardVideoAdCallback) {
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                // Each play event is reported through onRewardSuccess with its own result code.
                callback.onRewardSuccess(RewardData(RewardData.RESULT_CODE_SHOW, false))
            }

            override fun onAdVideoBarClick() {
                callback.onRewardSuccess(RewardData(RewardData.RESULT_CODE_CLICK, false))
            }

            override fun onAdClose() {
                callback.onRewardSuccess(RewardData(RewardData.RESULT_CODE_CLOSE, false))
            }

            override fun onVideoComplete() {
                callback.onRewardSuccess(RewardData(RewardData.RESULT_CODE_COMPLETE, false))
            }

            override fun onVideoError() {
                // A playback error is reported as a failure with STATUS_SHOW_FAILED, which tells
                // it apart from load failures.
                callback.onRewardFail(RewardVideoAdLoader.ERROR_NO_AD, "reward video play error", RewardVideoAdLoader.STATUS_SHOW_FAILED)
            }

            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
                Logger.debug(TAG, "onRewardVerify $rewardVerify $rewardAmount $rewardName")
                // A reward that is not verified sends nothing, though the values are still logged
                // above.
                if (rewardVerify) {
                    callback.onRewardSuccess(RewardData(RewardData.RESULT_CODE_VERITY_SUCCESS, false))
                }
            }

            override fun onSkippedVideo() {
                callback.onRewardSuccess(RewardData(RewardData.RESULT_CODE_SKIP, false))
            }
        })
        // The listener is set before showing, so the first onAdShow reaches the callback.
        ad.showRewardVideoAd(activity)
    }

}
