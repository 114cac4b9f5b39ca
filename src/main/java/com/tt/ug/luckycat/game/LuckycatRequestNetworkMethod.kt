/*
 * Handles "luckycatRequestNetwork", a bridge call that lets a page send an HTTP request through
 * the app and get back the response body. handle checks, in order, the provider, the Context, the
 * WebView URL and "data"; each failure ends with code 0. It then builds a NetworkRequestTask from
 * the method, url, params and body_content_type strings and hands it to RequestExecutor. The
 * result arrives later through the RequestCallback.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import org.json.JSONObject

class LuckycatRequestNetworkMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatRequestNetwork";
    }

    /**
     * Declared PUBLIC, unlike the other handlers in this package, which keep the base class
     * access.
     */
    override fun getAccess(): XBridgeMethod.Access {
        return XBridgeMethod.Access.PUBLIC;
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        val contextProvider = contextProviderFactory ?: run {
            onFailure(callback, 0, "context not provided in host")
            return
        }
        val context = contextProvider.provideInstance(Context::class.java) ?: run {
            onFailure(callback, 0, "context not provided in host")
            return
        }
        // Only a page of a trusted host may send requests through the app.
        if (!RewardUtils.isTrustedUrl(contextProvider.provideInstance(WebView::class.java)?.url)) {
            // A WebView missing from the provider passes a null URL to isTrustedUrl.
            onFailure(callback, 0, "page not trusted")
            return
        }
        val dataObj = params.getMap("data")
        val json = if (dataObj != null) XReadableJSONUtils.xReadableMapToJSONObject(dataObj) else null
        if (json == null) {
            onFailure(callback, 0, "data empty")
            return
        }
        // optString returns "" for missing keys, so absent fields reach the task as empty strings
        // rather than null.
        val method = json.optString("method")
        val url = json.optString("url")
        val bodyParams = json.optString("params")
        val bodyContentType = json.optString("body_content_type")
        Logger.debug(
            "js-bridge",
            "$name called with params url=$url, method=$method, params=$bodyParams, content_type=$bodyContentType"
        )
        val task = NetworkRequestTask(
            url,
            method,
            bodyParams,
            bodyContentType,
            object : NetworkRequestTask.RequestCallback {
                override fun onSuccess(response: String) {
                    try {
                        val resultMap: MutableMap<String, Any> = LinkedHashMap()
                        resultMap["error_code"] = NetResponse.CODE_SUCCESS
                        resultMap["error_message"] = "success"
                        // The body must be a JSON object; a non-JSON or array body makes
                        // JSONObject throw, and the catch reports the exception text through
                        // onFailure.
                        resultMap["res_data"] = JSONObject(response)
                        this@LuckycatRequestNetworkMethod.onSuccess(callback, resultMap)
                        Logger.debug("js-bridge", "$name onsuccess $response")
                    } catch (e: Throwable) {
                        this@LuckycatRequestNetworkMethod.onFailure(callback, 0, e.toString())
                    }
                }

                // The task's code and message go inside the payload, while the bridge-level code
                // stays 0.
                override fun onFailed(code: Int, message: String) {
                    Logger.debug("js-bridge", "$name onFail $code $message")
                    val resultMap: MutableMap<String, Any?> = LinkedHashMap()
                    resultMap["error_code"] = code
                    resultMap["error_message"] = message
                    this@LuckycatRequestNetworkMethod.onFailure(
                        callback, 0, "request failed", resultMap
                    )
                }
            })
        // handle returns before the request completes, and the callback is answered from the
        // RequestCallback.
        RequestExecutor.execute(task)
    }
}
