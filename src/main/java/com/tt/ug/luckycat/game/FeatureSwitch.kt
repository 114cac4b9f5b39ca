/*
 * Holds the switches and values from a server settings payload. Each is kept in memory and
 * mirrored to KeyValueStore, so the last payload still applies after a restart. At load, each
 * field is read from the saved copy if a context existed then; otherwise it starts at its default.
 * updateSettings overwrites only the groups present in the payload, saves them, may register
 * weixin_app_id with WXAuth, and then posts a notification to the registered listeners on the main
 * thread.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import org.json.JSONArray
import org.json.JSONObject

object FeatureSwitch {

    private const val TAG = "LuckyCatSettingsManager"

    private const val KEY_IS_GOLD_PENDANT = "is_gold_pendant"
    private const val KEY_IS_AD_ENABLE_PENDANT = "is_ad_enable_pendant"
    private const val KEY_ENABLE_HTML_PRELOAD = "enable_html_preload"
    private const val KEY_ENABLE_WEB_CLOSE = "enable_web_close"
    private const val KEY_IS_SHOW_SCREEN_AD = "is_show_screen_ad"
    private const val KEY_IS_SHOW_BANNER_AD = "is_show_banner_ad"
    private const val KEY_DIALOG_CLOSE_TYPE = "dialog_close_type"
    private const val KEY_DIALOG_CLOSE_COUNT_DOWN = "dialog_close_count_down"
    private const val KEY_EXCITATION_AD_PRELOAD_CONFIG = "excitation_ad_preload_config"
    private const val KEY_ENABLE_PRERENDER = "enable_prerender"
    private const val KEY_ENABLE_REDPACKET_AUTO_WITHDRAW = "enable_redpacket_auto_withdraw"
    private const val KEY_IS_GET_DEVICE_INFO_POLLING = "is_get_device_info_polling"
    private const val KEY_ENCRYPT_PATHS = "encrypt_paths"
    private const val KEY_IS_SHOW_PRIVACY_POLICY = "is_show_privacy_policy"
    private const val KEY_PRIVACY_POLICY_CONTENT = "privacy_policy_content"
    private const val KEY_EXPRESS_AD_PRELOAD_CONFIG = "express_ad_preload_config"

    /**
     * Set only by init. updateSettings dereferences it with !! when a payload has a weixin_app_id,
     * so init must run before such a payload arrives.
     */
    private var appContext: Context? = null

    /**
     * The saved copy. Before LuckyCatSDK.init there is no context to read it with, so the values
     * then start from their defaults, and the first update saves them.
     */
    private val saved: KeyValueStore? =
        if (LuckyCatConfigManager.getInstance().context != null) KeyValueStore.getDefaultInstance() else null

    /**
     * The last payload passed to updateSettings, kept whole even for parts that were not applied.
     * It is null until the first update.
     */
    var rawData: JSONObject? = null
        private set

    /**
     * Each switch falls back to its default both when there is no saved copy and when its key was
     * never saved.
     */
    private var goldPendantEnabled = saved?.getBoolean(KEY_IS_GOLD_PENDANT, true) ?: true
    private var adEnablePendantEnabled = saved?.getBoolean(KEY_IS_AD_ENABLE_PENDANT, true) ?: true
    private var htmlPreloadEnabled = saved?.getBoolean(KEY_ENABLE_HTML_PRELOAD, true) ?: true
    private var webCloseEnabled = saved?.getBoolean(KEY_ENABLE_WEB_CLOSE, true) ?: true
    private var screenAdEnabled = saved?.getBoolean(KEY_IS_SHOW_SCREEN_AD, true) ?: true
    private var bannerAdEnabled = saved?.getBoolean(KEY_IS_SHOW_BANNER_AD, true) ?: true

    /**
     * A negative saved count is raised to 0, the same clamp updateSettings applies.
     */
    private var dialogCloseCountDown = (saved?.getInt(KEY_DIALOG_CLOSE_COUNT_DOWN, 3) ?: 3).coerceAtLeast(0)
    private var dialogCloseType = saved?.getInt(KEY_DIALOG_CLOSE_TYPE, 0) ?: 0

    private var excitationAdEnabled = true
    private var excitationNetworkType = "all"

    /**
     * Kotlin runs init blocks and property initializers in source order, so this block runs after
     * the defaults above and can override them. The saved text is what updateSettings stored; text
     * that is not valid JSON makes JSONObject throw here.
     */
    init {
        val preloadConfigString = saved?.getString(KEY_EXCITATION_AD_PRELOAD_CONFIG, "") ?: ""
        if (preloadConfigString.isNotBlank()) {
            val json = JSONObject(preloadConfigString)
            excitationAdEnabled = json.optBoolean("enable", true)
            excitationNetworkType = json.optString("network_type", "all")
        }
    }

    private var expressAdEnabled = true
    private var expressNetworkType = "all"

    /**
     * Same pattern for the express ad config, whose values feed isExpressAdEnabled.
     */
    init {
        val preloadConfigString = saved?.getString(KEY_EXPRESS_AD_PRELOAD_CONFIG, "") ?: ""
        if (preloadConfigString.isNotBlank()) {
            val json = JSONObject(preloadConfigString)
            expressAdEnabled = json.optBoolean("enable", true)
            expressNetworkType = json.optString("network_type", "all")
        }
    }

    private var prerenderEnabled = saved?.getBoolean(KEY_ENABLE_PRERENDER, false) ?: false

    private var redpacketAutoWithdrawEnabled = saved?.getBoolean(KEY_ENABLE_REDPACKET_AUTO_WITHDRAW, true) ?: true

    private var privacyPolicyShown = saved?.getBoolean(KEY_IS_SHOW_PRIVACY_POLICY, false) ?: false
    private var privacyPolicyContent: String = saved?.getString(KEY_PRIVACY_POLICY_CONTENT, "") ?: ""

    private var deviceInfoPollingEnabled = saved?.getBoolean(KEY_IS_GET_DEVICE_INFO_POLLING, true) ?: true

    private val encryptPaths = ArrayList<String>()

    init {
        val encryptString = saved?.getString(KEY_ENCRYPT_PATHS, "") ?: ""
        if (!encryptString.isNullOrBlank()) {
            val arr = JSONArray(encryptString)
            encryptPaths.clear()
            for (i in 0 until arr.length()) {
                // A non-string array entry is stored as an empty string, so the list length always
                // matches the saved array.
                encryptPaths.add(arr.get(i) as? String ?: "")
            }
        }
    }

    /**
     * Holds each listener once, because addListener skips any listener already in the list by
     * equals.
     */
    private val listeners = ArrayList<SettingsChangeListener>()

    @JvmStatic
    fun init(ctx: Context) {
        appContext = ctx.applicationContext
    }

    /**
     * Each group (settings, pop_config, weixin_app_id, encrypt_paths) is handled only if present,
     * so an absent group keeps its current values and saved copy. Inside settings, every switch is
     * rewritten, and a key missing from settings gets its default rather than its old value. The
     * two ad preload configs are the exception: they change only when their object is present.
     */
    fun updateSettings(data: JSONObject) {
        rawData = data
        val settings = data.optJSONObject("settings")
        if (settings != null) {
            goldPendantEnabled = settings.optBoolean("is_gold_pendant", true)
            KeyValueStore.getDefaultInstance().putBoolean(KEY_IS_GOLD_PENDANT, goldPendantEnabled)
            adEnablePendantEnabled = settings.optBoolean("is_ad_enable_pendant", true)
            KeyValueStore.getDefaultInstance().putBoolean(KEY_IS_AD_ENABLE_PENDANT, adEnablePendantEnabled)
            htmlPreloadEnabled = settings.optBoolean("enable_html_preload", false)
            KeyValueStore.getDefaultInstance().putBoolean(KEY_ENABLE_HTML_PRELOAD, htmlPreloadEnabled)
            webCloseEnabled = settings.optBoolean("enable_web_close", true)
            KeyValueStore.getDefaultInstance().putBoolean(KEY_ENABLE_WEB_CLOSE, webCloseEnabled)
            screenAdEnabled = settings.optBoolean("is_show_screen_ad", true)
            KeyValueStore.getDefaultInstance().putBoolean(KEY_IS_SHOW_SCREEN_AD, screenAdEnabled)
            bannerAdEnabled = settings.optBoolean("is_show_banner_ad", true)
            KeyValueStore.getDefaultInstance().putBoolean(KEY_IS_SHOW_BANNER_AD, bannerAdEnabled)
            // The object is saved as JSON text, which the init blocks parse on the next load.
            settings.optJSONObject("excitation_ad_preload_config")?.let {
                KeyValueStore.getDefaultInstance().putString(KEY_EXCITATION_AD_PRELOAD_CONFIG, it.toString())
                excitationAdEnabled = it.optBoolean("enable", true)
                excitationNetworkType = it.optString("network_type", "all")
            }
            settings.optJSONObject("express_ad_preload_config")?.let {
                KeyValueStore.getDefaultInstance().putString(KEY_EXPRESS_AD_PRELOAD_CONFIG, it.toString())
                expressAdEnabled = it.optBoolean("enable", true)
                expressNetworkType = it.optString("network_type", "all")
            }
            prerenderEnabled = settings.optBoolean("enable_prerender", false)
            KeyValueStore.getDefaultInstance().putBoolean(KEY_ENABLE_PRERENDER, prerenderEnabled)
            redpacketAutoWithdrawEnabled = settings.optBoolean("enable_redpacket_auto_withdraw", true)
            KeyValueStore.getDefaultInstance().putBoolean(KEY_ENABLE_REDPACKET_AUTO_WITHDRAW, redpacketAutoWithdrawEnabled)
            deviceInfoPollingEnabled = settings.optBoolean("is_get_device_info_polling", true)
            KeyValueStore.getDefaultInstance().putBoolean(KEY_IS_GET_DEVICE_INFO_POLLING, deviceInfoPollingEnabled)
            privacyPolicyShown = settings.optBoolean("is_show_privacy_policy", false)
            KeyValueStore.getDefaultInstance().putBoolean(KEY_IS_SHOW_PRIVACY_POLICY, privacyPolicyShown)
            privacyPolicyContent = settings.optString("privacy_policy_content", "")
            KeyValueStore.getDefaultInstance().putString(KEY_PRIVACY_POLICY_CONTENT, privacyPolicyContent)
        }

        val popConfig = data.optJSONObject("pop_config")
        if (popConfig != null) {
            // Example: a count of -5 is stored as 0, and a missing count as 3.
            dialogCloseCountDown = popConfig.optInt("dialog_close_count_down", 3).coerceAtLeast(0)
            KeyValueStore.getDefaultInstance().putInt(KEY_DIALOG_CLOSE_COUNT_DOWN, dialogCloseCountDown)
            // Only types 0..2 are accepted, anything else falls back to 0
            dialogCloseType = popConfig.optInt("dialog_close_type", 0).let { if (it in 0..2) it else 0 }
            KeyValueStore.getDefaultInstance().putInt(KEY_DIALOG_CLOSE_TYPE, dialogCloseType)
        }

        // optString gives an empty string for a missing key, so the blank check skips WXAuth
        // registration when no app id is sent.
        val appId = data.optString("weixin_app_id")
        if (!appId.isNullOrBlank()) {
            val wxAuth = WXAuth.getInstance(appContext!!)
            Logger.info(TAG, "executeSettingsData: setAppId = $appId")
            wxAuth.appId = appId
            wxAuth.regToWX()
        }

        val encrypt = data.optJSONArray("encrypt_paths")
        if (encrypt != null) {
            // The in-memory list is cleared before it is refilled, so paths from an older payload
            // do not remain.
            KeyValueStore.getDefaultInstance().putString(KEY_ENCRYPT_PATHS, encrypt.toString())
            encryptPaths.clear()
            for (i in 0 until encrypt.length()) {
                encryptPaths.add(encrypt.get(i) as? String ?: "")
            }
        }

        // Listeners run later on the main thread, after every field above is set, whichever thread
        // called updateSettings.
        Handler(Looper.getMainLooper()).post(ListenerNotifier)
    }

    fun isGoldPendantEnabled(): Boolean {
        return goldPendantEnabled
    }

    fun isAdEnablePendantEnabled(): Boolean {
        return adEnablePendantEnabled
    }

    fun isHtmlPreloadEnabled(): Boolean {
        return htmlPreloadEnabled
    }

    fun isWebCloseEnabled(): Boolean {
        return webCloseEnabled
    }

    fun isScreenAdEnabled(): Boolean {
        return screenAdEnabled
    }

    fun isBannerAdEnabled(): Boolean {
        return bannerAdEnabled
    }

    fun getDialogCloseCountDown(): Int {
        return dialogCloseCountDown
    }

    fun getDialogCloseType(): Int {
        return dialogCloseType
    }

    /**
     * Example: with enable true and network_type "wifi", this is true on WIFI and false elsewhere.
     * With "all" it is true on any network, and a disabled config gives false everywhere.
     */
    fun isExcitationAdEnabled(wifi: Boolean): Boolean {
        return excitationAdEnabled && ("all" == excitationNetworkType || wifi)
    }

    fun isPrerenderEnabled(): Boolean {
        return prerenderEnabled
    }

    fun isRedpacketAutoWithdrawEnabled(): Boolean {
        return redpacketAutoWithdrawEnabled
    }

    fun isPrivacyPolicyShown(): Boolean {
        return privacyPolicyShown
    }

    fun getPrivacyPolicyContent(): String {
        return privacyPolicyContent
    }

    fun isDeviceInfoPollingEnabled(): Boolean {
        return deviceInfoPollingEnabled
    }

    fun getEncryptPaths(): List<String> {
        // Returns a copy, so callers cannot change the stored list, and a later update does not
        // alter a list already handed out.
        return encryptPaths.toList()
    }

    /**
     * Same rule as isExcitationAdEnabled, applied to the express ad config. AdPreloadManager
     * passes whether the network is WIFI.
     */
    fun isExpressAdEnabled(wifi: Boolean): Boolean {
        return expressAdEnabled && ("all" == expressNetworkType || wifi)
    }

    fun addListener(listener: SettingsChangeListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: SettingsChangeListener) {
        listeners.remove(listener)
    }

    // Notifies a snapshot of the registered listeners after the settings were applied
    private object ListenerNotifier : Runnable {
        /**
         * Iterating a copy lets a listener add or remove listeners inside onSettingsChanged
         * without breaking the loop.
         */
        override fun run() {
            for (listener in listeners.toList()) {
                listener.onSettingsChanged()
            }
        }
    }
}
