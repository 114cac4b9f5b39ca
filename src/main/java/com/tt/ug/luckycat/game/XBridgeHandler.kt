/*
 * Sets up the bridge library and gives each WebView a JS bridge, keyed by a container id. init
 * must run first: it installs the bridge config, starts ByteBridge and registers the subscribe,
 * unsubscribe and publish event methods. bindJsBridge gives a WebView a fresh random container id,
 * stored in webViewTokens. It then attaches an interceptor and builds a context provider factory
 * holding the id, an event delegate and weak references to the Context and WebView. After
 * registering the given methods and events, it starts the web bridge module. unbindJsBridge drops
 * the WebView's id and releases its EventCenter state; until then the map holds the WebView
 * strongly.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import android.webkit.WebView

import com.bytedance.ies.xbridge.XBridge
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgeMethod.Access
import com.bytedance.ies.xbridge.XBridgeMethod.JsEventDelegate
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.api.IContainerIDProvider
import com.bytedance.ies.xbridge.event.Event
import com.bytedance.ies.xbridge.event.EventCenter
import com.bytedance.ies.xbridge.event.bridge.XPublishEventMethod
import com.bytedance.ies.xbridge.event.bridge.XSubscribeEventMethod
import com.bytedance.ies.xbridge.event.bridge.XUnsubscribeEventMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ies.xbridge.platform.web.XBridgeWebStarter
import com.bytedance.ies.xbridge.platform.web.api.IH5JsBridge
import com.bytedance.ies.xbridge.platform.web.api.IJsCallListener
import com.bytedance.ies.xbridge.platform.web.inner.ReadableMapImpl
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.sdk.bytebridge.base.BridgeService
import com.bytedance.sdk.bytebridge.base.ByteBridge
import com.bytedance.sdk.bytebridge.base.context.AbsBridgeContext
import com.bytedance.sdk.bytebridge.base.dynamic.JsCallHandler
import com.bytedance.sdk.bytebridge.base.dynamic.JsCallInterceptor
import com.bytedance.sdk.bytebridge.base.model.BridgeConfig
import com.bytedance.sdk.bytebridge.base.result.BridgeSyncResult
import com.bytedance.sdk.bytebridge.web.conduct.IJsLoadUrlResult
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge

import java.util.UUID

import org.json.JSONObject

object XBridgeHandler {
    private const val LOG_TAG = "BridgeHandler"

    private const val EVENT_NAME_KEY = "eventName"

    /**
     * The call BridgeCallListener watches, so that an event a page subscribes to is registered as
     * public.
     */
    private const val SUBSCRIBE_EVENT_NAME = "x.subscribeEvent"

    // container id assigned to each bound web view
    private val webViewTokens = mutableMapOf<WebView, String>()

    fun init() {

        ByteBridge.custom(object : BridgeService {
            override fun initBridgeConfig(): BridgeConfig {
                return createDefaultBridgeConfig()
            }
        })
        // Runs after custom, so the custom service and its config are in place when the bridge
        // starts.
        ByteBridge.initByteBridge()
        XBridge.registerMethod(XSubscribeEventMethod::class.java)
        XBridge.registerMethod(XUnsubscribeEventMethod::class.java)
        XBridge.registerMethod(XPublishEventMethod::class.java)
    }

    private fun createDefaultBridgeConfig(): BridgeConfig {

        // Debug mode follows LuckyCatConfigManager, name spaces are kept, and success cost
        // recording is on.
        return BridgeConfig.Builder().isDebug(LuckyCatConfigManager.getInstance().isDebug)
                .setIgnoreNameSpace(false).callSuccessCostEnable(true).build()
    }


    fun bindJsBridge(
            context: Context,
            webView: WebView,
            methods: Set<Class<out XBridgeMethod>>,
            events: Set<String>,
            providerFactory: XContextProviderFactory?
    ) {

        // A second bind of the same WebView overwrites its entry, so unbindJsBridge then releases
        // only the newest id.
        val containerId = UUID.randomUUID().toString()
        webViewTokens[webView] = containerId
        bindJsBridgeInternal(context, webView, methods, events, containerId, providerFactory)
    }

    private fun bindJsBridgeInternal(
            context: Context,
            webView: WebView,
            methods: Set<Class<out XBridgeMethod>>,
            events: Set<String>,
            containerId: String,
            providerFactory: XContextProviderFactory?
    ) {
        // One stopwatch reused across four stages, each logged in milliseconds and then reset.
        var cost = System.currentTimeMillis()

        // The same interceptor is handed to H5JsBridgeImpl, so every Java method the bridge
        // registers ends up on this WebView's interceptor.
        val callInterceptor = JsCallInterceptor()
        JsBridge.addInterceptor(webView, callInterceptor)
        JsBridge.delegateJavaScriptInterface(webView)

        Logger.debug(LOG_TAG, "bind jsb inner 1 cost ${System.currentTimeMillis() - cost}")

        cost = System.currentTimeMillis()

        // Context and WebView are registered as weak holders, but WebViewEventDelegate keeps its
        // own direct reference to the WebView.
        val customH5Provider = XContextProviderFactory()
        customH5Provider.registerHolder(IContainerIDProvider::class.java, ContainerIdProvider(containerId))
        customH5Provider.registerHolder(XBridgeMethod.JsEventDelegate::class.java, WebViewEventDelegate(webView))
        customH5Provider.registerWeakHolder(Context::class.java, context)
        customH5Provider.registerWeakHolder(WebView::class.java, webView)

        Logger.debug(LOG_TAG, "bind jsb inner 2 cost ${System.currentTimeMillis() - cost}")
        cost = System.currentTimeMillis()

        val h5JsBridge = H5JsBridgeImpl(callInterceptor)
        // Registration goes through the global XBridge registry for every platform type, not just
        // this WebView.
        methods.forEach {
            XBridge.registerMethod(it, XBridgePlatformType.ALL)
        }
        events.forEach {
            // Events named by the caller are registered with public access, the same level later
            // subscriptions get.
            JsBridge.registerEvent(it, "public")
        }

        // The caller's factory takes in the holders made here, so methods resolving through it
        // find this container's id, event delegate, Context and WebView.
        providerFactory?.merge(customH5Provider)

        Logger.debug(LOG_TAG, "bind jsb inner 3 cost ${System.currentTimeMillis() - cost}")
        cost = System.currentTimeMillis()

        // Without a factory of the caller's, the methods get the one made here.
        XBridgeWebStarter.registerXBridgeModuleBridge(providerFactory ?: customH5Provider, h5JsBridge, BridgeCallListener())

        Logger.debug(LOG_TAG, "bind jsb inner 4 cost ${System.currentTimeMillis() - cost}")

    }

    /**
     * A WebView that was never bound, or is already unbound, has no entry, and nothing is
     * released.
     */
    fun unbindJsBridge(webview: WebView) {
        webViewTokens.remove(webview)?.let {
            EventCenter.release(it)
        }
    }

    private fun publishEvent(event: Event) {
        EventCenter.enqueueEvent(event)
    }

    private class BridgeCallListener : IJsCallListener {

        /**
         * Runs for each page call before it is handled, and here only logs it and registers
         * subscribed events.
         */
        override fun onCall(params: JSONObject?, context: AbsBridgeContext) {
            // optString yields an empty string when the key is missing, and a null params gives
            // null; both fail the isEmpty check, so the !! below only sees a non-empty name.
            val eventName = params?.optString("eventName")
            if (TextUtils.equals(context.name, SUBSCRIBE_EVENT_NAME) && !TextUtils.isEmpty(eventName)) {
                JsBridge.registerEvent(eventName!!, "public")
            }
            Logger.debug(LOG_TAG, "jsCall ${context.name} -> params = ${params}")
        }

        override fun onPostCall(method: XBridgeMethod, result: Map<String, Any>) {
            Logger.debug(LOG_TAG, "jsCall ${method.name} -> result = ${JSONObject(result)}")
        }

        private fun registerSubscribedEvent(params: JSONObject?, context: AbsBridgeContext) {
            if (TextUtils.equals(context.name, SUBSCRIBE_EVENT_NAME)) {
                val eventName = params?.optString("eventName")
                if (TextUtils.isEmpty(eventName)) {
                    return
                }
                JsBridge.registerEvent(eventName!!, "public")
            }
        }
    }

    private class WebViewEventDelegate(private val webView: WebView) : JsEventDelegate {
        /**
         * Sends a native event to this delegate's WebView as a JSON object.
         */
        override fun sendJsEvent(
                eventName: String,
                params: XReadableMap?
        ) {
            // A missing params map becomes an empty JSON object, so the page always receives an
            // object.
            val realParams = params ?: ReadableMapImpl(JSONObject())
            Logger.debug(LOG_TAG, "sendEvent: eventName=$eventName, params=$params")
            JsBridge.sendEvent(
                    eventName,
                    XReadableJSONUtils.xReadableMapToJSONObject(realParams),
                    webView,
                    SendEventResultCallback()
            )
        }

        /**
         * Only logs the send result, and only in debug mode.
         */
        class SendEventResultCallback : IJsLoadUrlResult {
            override fun loadUrlResult(status: Int, value: String) {
                if (LuckyCatConfigManager.getInstance().isDebug) {
                    Logger.debug(LOG_TAG, "SendEvent status = $status value = $value")
                }
            }
        }
    }

    private class ContainerIdProvider(private val containerId: String) : IContainerIDProvider {
        override fun provideContainerID(): String = containerId
    }

    private class H5JsBridgeImpl(private val interceptor: JsCallInterceptor) : IH5JsBridge {

        /**
         * Wraps the method's JSON result as a sync result and returns it through the call's own
         * context.
         */
        override fun invokeJsCallback(context: AbsBridgeContext, result: JSONObject) {
            context.monitorAndCallback(BridgeSyncResult.createSyncResult(result))
        }

        /**
         * Puts the handler on the bound WebView's interceptor under the method's name, with an
         * access level resolved from the method.
         */
        override fun registerJavaMethod(method: XBridgeMethod, func: JsCallHandler) {
            interceptor.registerJsHandlerWithPrivilege(method.name, func, resolveAccessName(method))
        }

        private fun resolveAccessName(method: XBridgeMethod): String {
            // PUBLIC, PROTECT and PRIVATE map to the interceptor's level names; any other access
            // throws IllegalArgumentException, so that method's registration fails.
            return when (method.access) {
                Access.PUBLIC -> "public"
                Access.PROTECT -> "protected"
                Access.PRIVATE -> "private"
                else -> throw IllegalArgumentException(
                        "Unsupported method access type ${method.access}, only support [${Access.PUBLIC}、${Access.PROTECT}、${Access.PRIVATE}] now"
                )
            }
        }
    }
}
