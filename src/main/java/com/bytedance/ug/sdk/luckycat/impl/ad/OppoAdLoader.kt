/*
 * Adapts the TTVfSdk native loader to the AdLoader contract for full-screen video and banner
 * express ads. Each load method rejects an empty rit, builds a VfSlot from the rit and the user
 * data, and passes it to the one TTVfNative instance held by the loader. SDK callbacks are relayed
 * to the caller's callback: the full-screen ad is shown as soon as it loads, and the banner view
 * is delivered only after it renders. Key-based loading always fails with code -2.
 */
package com.bytedance.ug.sdk.luckycat.impl.ad

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import com.bykv.vk.openvk.TTAdLoadType
import com.bykv.vk.openvk.TTFullVideoObject
import com.bykv.vk.openvk.TTNtExpressObject
import com.bykv.vk.openvk.TTVfDislike
import com.bykv.vk.openvk.TTVfNative
import com.bykv.vk.openvk.TTVfSdk
import com.bykv.vk.openvk.VfSlot
import com.tt.ug.luckycat.game.AdKey
import com.tt.ug.luckycat.game.AdLoader
import com.tt.ug.luckycat.game.AdPreloadListener
import com.tt.ug.luckycat.game.AdSizeHelper
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.ExpressAdListener
import com.tt.ug.luckycat.game.ScreenAdLoadCallback

/**
 * Oppo广告平台
 */
class OppoAdLoader : AdLoader() {

    companion object {
        const val TAG = "OppoAdLoader"

        /**
         * Relays a dislike choice to the banner callback without its position or value; cancel and
         * show events are ignored.
         */
        private fun bindDislike(expressObject: TTNtExpressObject, activity: Activity, callback: IBannerAdCallback) {
            expressObject.setDislikeCallback(activity, object : TTVfDislike.DislikeInteractionCallback {
                override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                    callback.onDislikeSelect()
                }

                override fun onCancel() {}

                override fun onShow() {}

            })
        }

    }

    /**
     * Created once per loader from the LuckyCatConfigManager context and shared by loadScreenAd
     * and loadBannerAd.
     */
    private val vfNative: TTVfNative =
        TTVfSdk.getVfManager().createVfNative(LuckyCatConfigManager.getInstance().context)

    override fun loadScreenAd(
        context: Activity,
        rit: String,
        userData: Map<String, String>,
        callback: ScreenAdLoadCallback
    ) {
        Logger.debug(TAG, "loadInteractionAd start" + rit)
        // An empty rit ends the call after logging, without invoking any callback method, so the
        // caller gets no onFail.
        if (TextUtils.isEmpty(rit)) {
            Logger.error(TAG, "loadInteractionAd pre check error")
            return
        }

        // User data is built by buildUserDataJson from the uid held by LuckyCatConfigManager and
        // the caller's userData map.
        val vfSlot: VfSlot = VfSlot.Builder().setCodeId(rit).setSupportDeepLink(true).setAdLoadType(TTAdLoadType.LOAD)
            .setUserData(buildUserDataJson(LuckyCatConfigManager.getInstance().uid, userData)).build()
        vfNative.loadFullVideoVs(vfSlot, object : TTVfNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                // A null SDK message is passed on as an empty string.
                callback.onFail(code, message ?: "")
                Logger.error(TAG, "loadScreenAd load onError" + "$code $message")
            }

            override fun onFullVideoVsLoad(ad: TTFullVideoObject?) {
                Logger.debug(TAG, "loadScreenAd onFullVideoVsLoad")
                // The listener is attached before showFullVideoVs so that the display's onShow and
                // onClose reach the callback; skip, bar-click and completion events are dropped.
                ad?.setFullScreenVideoAdInteractionListener(object : TTFullVideoObject.FullVideoVsInteractionListener {
                    override fun onShow() {
                        callback.onShow()
                    }

                    override fun onClose() {
                        callback.onClose()
                    }

                    override fun onSkippedVideo() {}

                    override fun onVideoBarClick() {}

                    override fun onVideoComplete() {}
                })

                ad?.showFullVideoVs(context)
                // Success is reported right after the show request; the two onFullVideoCached
                // callbacks only log.
                callback.onSuccess()
            }

            override fun onFullVideoCached() {}

            override fun onFullVideoCached(ad: TTFullVideoObject?) {
                Logger.debug(TAG, "loadScreenAd onFullVideoCached")
            }
        })
    }

    override fun loadBannerAd(
        context: Activity,
        rit: String,
        userData: Map<String, String>,
        callback: IBannerAdCallback
    ) {
        Logger.debug(TAG, "loadBannerAd start" + rit)
        if (TextUtils.isEmpty(rit)) {
            Logger.error(TAG, "loadBannerAd pre check error")
            return
        }
        val activity: Context = context
        // Screen width is converted from px to dp, and the height is 15% of it, so a 360 dp wide
        // screen gives an accepted size of 360 × 54 dp.
        val width = AdSizeHelper.px2dp(activity, AdSizeHelper.getScreenWidth(activity)).toFloat()
        val height = width * 0.15f //高度设置为宽度的15%

        val vfSlot: VfSlot = VfSlot.Builder().setCodeId(rit).setSupportDeepLink(true).setAdCount(1)
            .setExpressViewAcceptedSize(width, height)
            .setAdLoadType(TTAdLoadType.LOAD)
            .setUserData(buildUserDataJson(LuckyCatConfigManager.getInstance().uid, userData)).build()
        vfNative.loadBnExpressVb(vfSlot, object : TTVfNative.NtExpressVfListener {
            override fun onError(code: Int, message: String?) {
                Logger.error(TAG, "loadBnExpressVb onError" + "$code $message")
                callback.onFail(code, message ?: "")
            }

            override fun onNtExpressVnLoad(ads: List<TTNtExpressObject>?) {
                Logger.debug(TAG, "loadBnExpressVb onNtExpressVnLoad")
                // A null or empty list ends handling without any callback, and only the first ad
                // is used.
                ads ?: return
                if (ads.isNotEmpty()) {
                    val ad = ads[0]
                    ad.setSlideIntervalTime(30 * 1000)
                    ad.setExpressInteractionListener(object : TTNtExpressObject.NtInteractionListener {
                        override fun onClicked(view: View?, type: Int) {
                        }

                        override fun onShow(view: View?, type: Int) {
                        }

                        override fun onRenderFail(view: View?, msg: String?, code: Int) {
                        }

                        override fun onDismiss() {}

                        // Only a render with a non-null view reaches the caller; render failure,
                        // click, show and dismiss are not forwarded.
                        override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                            view ?: return
                            Logger.debug(TAG, "loadBnExpressVb onNtExpressVnLoad")
                            callback.onRenderSuccess(view)
                        }

                    })

                    // Dislike is bound to the caller's activity before render() starts.
                    bindDislike(ad, context, callback)

                    ad.render()
                }
            }
        })
    }

    override fun loadAdByKey(adKey: AdKey, userData: Map<String, String>, isPreload: Boolean, listener: AdPreloadListener) {
        // Fails at once without loading; isPreload and userData are ignored.
        listener.onAdPreLoadFail(-2, "oppo not support")
    }

    override fun canReuse(): Boolean {
        return false
    }

    /**
     * Gives the same -2 failure as loadAdByKey and does not use the activity.
     */
    override fun loadAdByKeyWithActivity(activity: Activity, adKey: AdKey, userData: Map<String, String>, listener: ExpressAdListener) {
        listener.onLoadFail(-2, "oppo not support")
    }

}
