/*
 * Connects a WebView to the bridge and forwards the host's page lifecycle into it.
 * onWebViewCreated collects the native method classes the page may call, adds any from the config
 * manager, lists the event names, and passes them with a context factory to
 * XBridgeHandler.bindJsBridge. Afterwards onResume and onPause track whether the page is active
 * and push a visibility event into the page. A login call can leave its callback and method in the
 * two pending fields; the next onResume answers it with success if the user is now logged in, or
 * with cancel otherwise, and clears both.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge

import android.content.Context
import android.support.annotation.Keep
import android.webkit.WebView

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.XBridgeHandler
import com.tt.ug.luckycat.game.LuckyCatApplyPermissionMethod
import com.tt.ug.luckycat.game.AlipayAuthMethod
import com.tt.ug.luckycat.game.WechatAuthMethod
import com.tt.ug.luckycat.game.AwardToastMethod
import com.tt.ug.luckycat.game.BroadcastMethod
import com.tt.ug.luckycat.game.CheckPermissionMethod
import com.tt.ug.luckycat.game.ShortcutSupportMethod
import com.tt.ug.luckycat.game.WechatPaySupportMethod
import com.tt.ug.luckycat.game.CloseMethod
import com.tt.ug.luckycat.game.CommonCallMethod
import com.tt.ug.luckycat.game.PageReadyBridgeMethod
import com.tt.ug.luckycat.game.CreateShortcutBridgeMethod
import com.tt.ug.luckycat.game.GetUserInfoBridgeMethod
import com.tt.ug.luckycat.game.AuthWechatPayBridgeMethod
import com.tt.ug.luckycat.game.DebugInfoBridgeMethod
import com.tt.ug.luckycat.game.LuckycatIsLoginMethod
import com.tt.ug.luckycat.game.LuckycatStepCountSupportMethod
import com.tt.ug.luckycat.game.LuckycatLoadRewardVideoAdMethod
import com.tt.ug.luckycat.game.LuckycatLoginMethod
import com.tt.ug.luckycat.game.LuckycatNativeViewMethod
import com.tt.ug.luckycat.game.LuckycatRequestNetworkMethod
import com.tt.ug.luckycat.game.LuckycatNotifyCpmMethod
import com.tt.ug.luckycat.game.OpenPageMethod
import com.tt.ug.luckycat.game.OpenSchemaMethod
import com.tt.ug.luckycat.game.OpenThirdPageMethod
import com.tt.ug.luckycat.game.OpenTreasureBoxMethod
import com.tt.ug.luckycat.game.PreloadAdMethod
import com.tt.ug.luckycat.game.PrivacyPolicyCheckMethod
import com.tt.ug.luckycat.game.RegisterStepListenerMethod
import com.tt.ug.luckycat.game.ReloadMethod
import com.tt.ug.luckycat.game.SecReportMethod
import com.tt.ug.luckycat.game.ShowIconToastMethod
import com.tt.ug.luckycat.game.RedPacketShowMethod
import com.tt.ug.luckycat.game.RewardVideoAdMethod
import com.tt.ug.luckycat.game.ScreenAdMethod
import com.tt.ug.luckycat.game.SignInMethod
import com.tt.ug.luckycat.game.LuckycatToastMethod
import com.tt.ug.luckycat.game.PedometerInitMethod
import com.tt.ug.luckycat.game.UpdateCalendarEventMethod

import org.json.JSONException
import org.json.JSONObject

import unnamed.LuckycatActivateMethod
import unnamed.AppCommonParamsMethod
import unnamed.CheckAppsInfoMethod
import unnamed.CheckAppsInstalledMethod
import unnamed.CustomTaskRewardCallbackMethod
import unnamed.DirectShareMethod
import unnamed.StatusBarHeightMethod
import unnamed.HideViewMethod
import unnamed.SendLogV3Method
import unnamed.SetStatusBarMethod

@Keep
class LuckycatJsBridgeHelper(
    val context: Context,
    val webview: WebView,
    val viewListener: IViewListener
) {
    /**
     * True from onResume until the next onPause; it lets onPause send the invisible event once per
     * active period, and never before the first resume.
     */
    private var mPageActive = false
    /**
     * Public so other code can park a waiting login callback here; checkPendingLogin answers it on
     * the next resume and then sets it to null.
     */
    var mPendingLoginCallback: XBridgeMethod.Callback? = null
    /**
     * The method whose onSuccess or onFailure answers mPendingLoginCallback; checkPendingLogin
     * clears both fields together.
     */
    var mPendingLoginMethod: XCoreBridgeMethod? = null

    /**
     * Stays null when the primary constructor is used; onWebViewCreated then builds a fresh
     * factory.
     */
    private var xFactory:XContextProviderFactory? = null

    /**
     * Same as the primary constructor, but it keeps the given factory, so the listener and this
     * helper are registered into it rather than into a new one.
     */
    constructor(
        context: Context,
        webview: WebView,
        viewListener: IViewListener,
        xFactory: XContextProviderFactory
    ) : this(context, webview, viewListener) {
        this.xFactory = xFactory
    }

    /**
     * Builds the method and event sets and binds them to the WebView. Both are HashSets, so a
     * custom class that is already in the built-in list is kept only once.
     */
    fun onWebViewCreated() {

        //注册api
        val bridgeMethodSet = HashSet<Class<out XBridgeMethod>>().apply {
            add(LuckycatRequestNetworkMethod::class.java)
            add(PageReadyBridgeMethod::class.java)
            add(LuckycatActivateMethod::class.java)
            add(AppCommonParamsMethod::class.java)
            add(CheckAppsInfoMethod::class.java)
            add(CheckAppsInstalledMethod::class.java)
            add(CustomTaskRewardCallbackMethod::class.java)
            add(DirectShareMethod::class.java)
            add(StatusBarHeightMethod::class.java)
            add(GetUserInfoBridgeMethod::class.java)
            add(HideViewMethod::class.java)
            add(LuckycatLoginMethod::class.java)
            add(LuckycatIsLoginMethod::class.java)
            add(OpenPageMethod::class.java)
            add(OpenSchemaMethod::class.java)
            add(OpenThirdPageMethod::class.java)
            add(CloseMethod::class.java)
            add(LuckyCatApplyPermissionMethod::class.java)
            add(CheckPermissionMethod::class.java)
            add(BroadcastMethod::class.java)
            add(OpenTreasureBoxMethod::class.java)
            add(SignInMethod::class.java)
            add(SendLogV3Method::class.java)
            add(SetStatusBarMethod::class.java)
            //计步
            add(LuckycatStepCountSupportMethod::class.java)
            add(RegisterStepListenerMethod::class.java)
            add(PedometerInitMethod::class.java)
            //toast
            add(AwardToastMethod::class.java)
            add(LuckycatToastMethod::class.java)
            //查询授权信息
            add(AlipayAuthMethod::class.java)
            add(WechatAuthMethod::class.java)
            //视频
            add(RewardVideoAdMethod::class.java)
            add(LuckycatLoadRewardVideoAdMethod::class.java)
            add(LuckycatNotifyCpmMethod::class.java)
            add(ShowIconToastMethod::class.java)
            add(LuckycatNativeViewMethod::class.java)
            add(CommonCallMethod::class.java)

            // 微信支付授权
            add(WechatPaySupportMethod::class.java)
            add(AuthWechatPayBridgeMethod::class.java)


            //桌面icon/日历
            add(ShortcutSupportMethod::class.java)
            add(CreateShortcutBridgeMethod::class.java)
            add(UpdateCalendarEventMethod::class.java)

            //开屏广告
            add(ScreenAdMethod::class.java)

            //红包动画
            add(RedPacketShowMethod::class.java)

            //刷新
            add(ReloadMethod::class.java)

            //debug信息
            add(DebugInfoBridgeMethod::class.java)

            //隐私策略相关
            add(PrivacyPolicyCheckMethod::class.java)

            //上报埋点
            add(SecReportMethod::class.java)

            //预加载广告
            add(PreloadAdMethod::class.java)
        }

        //注册自定义api
        val custom = LuckyCatConfigManager.getInstance().provideJsBridgeMethod()
        // A null list from the config manager simply means there are no custom methods to add.
        if (custom != null) {
            for (customInClass in custom) {
                bridgeMethodSet.add(customInClass)
            }
        }

        //注册事件
        val bridgeEventSet = HashSet<String>().apply {
            // Event names handed to the bridge; luckycatVisible and luckycatInvisible match the
            // names that sendPageVisibilityEvent sends.
            add("luckycatCurrentStepChange")
            add("luckycatSubscribeGeckoUpdate")
            add("luckycatVisible")
            add("luckycatInvisible")
            add("rewardAdVideoStatusChange")
            add("luckycatCloseWebviewListener")
            add("luckycatAttach")
            add("luckycatDetach")
            add("luckycatVisibilityChange")
        }

        val realFactory = xFactory ?: XContextProviderFactory()
        // The listener and this helper are registered in the factory, keyed by their class types,
        // before bindJsBridge receives it.
        realFactory.registerWeakHolder(IViewListener::class.java, viewListener)
        realFactory.registerWeakHolder(LuckycatJsBridgeHelper::class.java, this)

        //js注入
        XBridgeHandler.bindJsBridge(context, webview, bridgeMethodSet, bridgeEventSet, realFactory)
    }

    /**
     * Sends luckycatInvisible only when the page was active, so a repeated pause, or a pause
     * before any resume, sends nothing.
     */
    fun onPause() {
        if (mPageActive) {
            mPageActive = false
            sendPageVisibilityEvent(false, null)
            Logger.debug("js-bridge", "page inVisible")
        }


    }

    /**
     * Unlike onPause, this always sends luckycatVisible, even if the page is already active, and
     * then settles any parked login.
     */
    fun onResume() {
        mPageActive = true
        sendPageVisibilityEvent(true, null)
        Logger.debug("js-bridge", "page visible")


        checkPendingLogin()
    }

    /**
     * Answers a parked login at most once. If the user is logged in, it calls onSuccess with an
     * empty map and "success", and nulls the callback. Otherwise it calls onFailure with code 0
     * and "cancel". Both fields end up null either way. Example: callback parked and user logged
     * in gives onSuccess, then the cancel block finds a null callback and is skipped.
     */
    private fun checkPendingLogin() {

        try {
            if (LuckyCatConfigManager.getInstance().isLoggedIn) {
                mPendingLoginCallback?.let { callback ->
                    mPendingLoginMethod?.onSuccess(
                        callback,
                        mutableMapOf<String, Any>(),
                        "success"
                    )
                    // Answered: the cancel below is only for a login that did not happen.
                    mPendingLoginCallback = null
                }
            }
        } catch (e: JSONException) {
            // If onSuccess throws a JSONException, the callback is still set, so the cancel step
            // below also runs for it.
            e.printStackTrace()
        }

        val reMap: MutableMap<String, Any> = mutableMapOf()
        mPendingLoginCallback?.let { callback ->
            mPendingLoginMethod?.onFailure(callback, 0, "cancel", reMap)
        }
        // Cleared even when no callback was parked, so a method left without a callback is dropped
        // as well.
        mPendingLoginCallback = null
        mPendingLoginMethod = null
    }

    /**
     * Builds {code: 1, data: {}, message: "success"} and sends it as luckycatVisible or
     * luckycatInvisible. Entries from extra are put afterwards, so a key such as code would
     * overwrite the default; both callers pass null.
     */
    private fun sendPageVisibilityEvent(visible: Boolean, extra: Map<String, Any>?) {
        try {
            val res = JSONObject()
            res.put("code", 1)
            res.put("data", JSONObject())
            res.put("message", "success")
            extra?.let {
                for (key in extra.keys) {
                    res.put(key, extra[key])
                }
            }
            val eventName = if (visible)
                "luckycatVisible"
            else
                "luckycatInvisible"
            // Any exception while building or sending is swallowed, but mPageActive has already
            // changed in the caller.
            JsBridge.sendEvent(eventName, res, webview)
        } catch (e: Exception) {
        }

    }
}
