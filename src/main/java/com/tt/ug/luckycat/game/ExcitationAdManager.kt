/*
 * Gates screen and banner ad requests, then hands them to ScreenAdLoader. showScreenAd checks, in
 * order, the feature switch, the rit id, the quota probability and amount, a random roll and a
 * host interception hook, and it stops at the first failure. showBannerAd runs only the switch and
 * rit checks. Both wrap the caller's callback so timing and results reach LuckyCatEventReporter.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import com.bytedance.ug.sdk.luckycat.impl.ad.IBannerAdCallback
import kotlin.random.Random

/**
 * 插屏/Banner 广告管理器
 *
 * 职责：
 * 1. 对外提供插屏广告与 Banner 广告的统一调用入口；
 * 2. 使用标志位防止同一类型的广告被重复请求；
 * 3. 结合开关、RIT 配置、概率与剩余配额，决定是否需要拉取广告或直接回调失败；
 * 4. 上报广告请求、拦截与加载结果事件。
 *
 * 维护要点：
 * - `screenAdLoading` / `bannerAdLoading` 用来防止广告重复打开；
 * - 关闭开关、缺少 RIT、概率未触发等场景都会通过 `ERROR_*` 常量返回错误码；
 * - 插屏广告回调成功后会扣减配额（`ScreenAdQuota`）。
 */

object ExcitationAdManager {
        /** 插屏广告执行期间的互斥标识，防止重复进入 */
        private var screenAdLoading = false
        /**
         * Banner counterpart of screenAdLoading. It is independent of that flag, so a banner
         * request does not block a screen ad.
         */
        private var bannerAdLoading = false
        /** 广告已关闭，即开关项关闭或配置禁用 */
        const val ERROR_CLOSED = -1
        /** 没有可用的 RIT/场景 ID */
        const val ERROR_NO_RIT = -2
        /** 概率配置错误、配额已满或随机未命中 */
        const val ERROR_NOT_HIT = -3
        /** 广告加载失败 */
        const val ERROR_AD_FAILED = -4
        /** 外部业务通过 `onInterceptScreenAd` 主动拦截 */
        const val ERROR_INTERCEPTED = -5

        private const val TAG = "LuckyCatAdManager"


    fun showScreenAd (activity: Activity,
                                callback: ScreenAdCallback,
                                from: String?) {
            // A call made while the flag is set returns without invoking the callback at all.
            if (screenAdLoading) {
                return
            }
            // Every early return below clears the flag again; otherwise later calls would be
            // ignored for good.
            screenAdLoading = true

            if (!FeatureSwitch.isScreenAdEnabled()) {
                callback.onFail(ERROR_CLOSED, "close")
                screenAdLoading = false
                return
            }

            val rit = RitConfig.getRitId("task_key_screen")
            if (TextUtils.isEmpty(rit)) {
                callback.onFail(ERROR_NO_RIT, "no rit")
                screenAdLoading = false
                return
            }

            val probability = ScreenAdQuota.screenShowProbability
            val amount = ScreenAdQuota.refreshCurrentAmount()

            Logger.info(TAG, "probability $probability, amount $amount")

            // Values outside 0..100 are rejected before any roll is made.
            if (probability < 0 || probability > 100) {
                callback.onFail(ERROR_NOT_HIT, "probability error $probability")
                screenAdLoading = false
                return
            }

            if (amount <= 0) {
                callback.onFail(ERROR_NOT_HIT, "amount is full")
                screenAdLoading = false
                return
            }

            // Random.nextInt(1, 100) yields 1 to 99. With probability 30, a roll of 30 passes and
            // 31 fails; 100 always passes and 0 never does.
            if (Random.nextInt(1, 100) > probability) {
                callback.onFail(ERROR_NOT_HIT, "not hit")
                screenAdLoading = false
                return
            }

            // A null source becomes "" for the reports, but the load-result report below receives
            // the raw from value.
            val realFrom = from ?: ""
            LuckyCatEventReporter.reportAdIntercept(realFrom)
            // The host's common ad config can veto the ad after the intercept event is sent; a
            // veto also reports the intercept result.
            val isIntercept = LuckyCatConfigManager.getInstance().getCommonAdConfig().onInterceptScreenAd()
            if (isIntercept) {
                screenAdLoading = false
                callback.onFail(ERROR_INTERCEPTED, "onInterceptScreenAd true")
                LuckyCatEventReporter.reportAdInterceptResult(realFrom)
                return
            }

            val start = SystemClock.elapsedRealtime()
            LuckyCatEventReporter.reportAdLoad(realFrom, "screen")

            ScreenAdLoader.loadScreenAd(
                activity = activity,
                adRit = rit,
                callback = object : ScreenAdLoadCallback {
                    override fun onShow() {
                        callback.onShow()
                        Logger.info(TAG, "onAdShow")
                    }

                    override fun onSuccess() {
                        callback.onSuccess()
                        // The quota is decremented only on success, not on show, fail or close.
                        ScreenAdQuota.decrementCurrentAmount()
                        val duration = SystemClock.elapsedRealtime() - start
                        LuckyCatEventReporter.reportAdLoadResult(from, true, duration, "screen")
                    }

                    override fun onFail(err: Int, msg: String) {
                        // The loader's code is replaced by ERROR_AD_FAILED and folded into the
                        // message, so err 3 with msg "timeout" arrives as "3timeout".
                        callback.onFail(ERROR_AD_FAILED, "$err$msg")
                    }

                    override fun onClose() {
                        callback.onClose()
                        Logger.info(TAG, "onAdClose")
                    }
                }
            )
            // Cleared as soon as loadScreenAd returns, whether or not its callbacks have fired by
            // then.
            screenAdLoading = false
        }

        fun showBannerAd (activity: Activity,
                        callback: IBannerAdCallback,
                        from: String?) {
            if (bannerAdLoading) {
                return
            }
            bannerAdLoading = true

            if (!FeatureSwitch.isBannerAdEnabled()) {
                callback.onFail(ERROR_CLOSED, "close")
                bannerAdLoading = false
                return
            }

            val rit = RitConfig.getRitId("task_key_banner")
            if (TextUtils.isEmpty(rit)) {
                callback.onFail(ERROR_NO_RIT, "no rit")
                bannerAdLoading = false
                return
            }

            val start = SystemClock.elapsedRealtime()
            val realFrom = from ?: ""
            LuckyCatEventReporter.reportAdLoad(realFrom, "banner")

            val adCallback = object : IBannerAdCallback {
                override fun onFail(err: Int, msg: String) {
                    // Unlike the screen path, the loader's error code is forwarded unchanged.
                    callback.onFail(err, msg)
                }

                override fun onRenderSuccess(bannerAdView: View) {
                    callback.onRenderSuccess(bannerAdView)
                    val duration = SystemClock.elapsedRealtime() - start
                    // Only a rendered banner is reported as a load result; failures and dislikes
                    // are only forwarded.
                    LuckyCatEventReporter.reportAdLoadResult(from, true, duration, "banner")
                }

                override fun onDislikeSelect() {
                    callback.onDislikeSelect()
                }
            }
            ScreenAdLoader.loadBannerAd(activity = activity, adRit = rit, callback = adCallback)

            bannerAdLoading = false
        }


}
