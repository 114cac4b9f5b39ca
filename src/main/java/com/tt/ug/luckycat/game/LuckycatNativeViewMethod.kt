/*
 * Exposes a bridge call, "luckycatNativeView", that lets a web page ask the host BrowserPage to
 * show or destroy a natively rendered view. handle first runs checkRenderParams, which parses the
 * bridge map into a RenderObject and stores it in the renderObject field. handle then reads that
 * field, so the check must run first. The page reports its render result through a
 * RenderResultListener, which wraps view id, action and status in a nested "data" map and sends
 * success or failure to the bridge callback.
 */
package com.tt.ug.luckycat.game

import android.os.SystemClock
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.impl.browser.RenderObject
import com.google.gson.Gson
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.UUID

class LuckycatNativeViewMethod : XCoreBridgeMethod() {
    private val logTag = "NativeRenderingMethod"
    private val gson = Gson()
    /**
     * Each checkRenderParams call overwrites this, and handle reads it right after, so it holds
     * the parse from the latest call.
     */
    private var renderObject: RenderObject? = null
    override fun getName(): String {
        return "luckycatNativeView"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        // Besides validating, this call fills renderObject; when it returns false, nothing is
        // rendered and the callback gets failure code 0.
        if (!checkRenderParams(params)) {
            onFailure(callback, 0, "Absent necessary data.")
            return
        }
        
            
        val contextProvider = contextProviderFactory ?: run {
                onFailure(callback, 0, "page not provided in host")
return
            }
            // A missing provider and a missing BrowserPage both report the same "page not provided
            // in host" message.
            val page = contextProvider.provideInstance(BrowserPage::class.java) ?: run {
                onFailure(callback, 0, "page not provided in host")
return
            }
            // This is non-null here because checkRenderParams returns true only after a non-null
            // parse was assigned.
            val renderObject = renderObject!!
            val resultListener : RenderObject.RenderResultListener = object : RenderObject.RenderResultListener {
                override fun result(viewId: String, action: String, status: Int, hitPreload: Boolean, errorCode: Int, msg: String) {
                    // On STATUS_OK the callback gets {"data": {view_id, action, status},
                    // "hit_cache"}; any other status also adds sdk_error_code and error_msg and
                    // goes out through onFailure with code 0.
                    if (status == RenderObject.STATUS_OK) {
                        val resultMap = buildResultMap(viewId, action, status)
                        resultMap["hit_cache"] = hitPreload
                        onSuccess(callback, resultMap)
                    } else {
                        val resultMap = buildResultMap(viewId, action, status)
                        resultMap["sdk_error_code"] = errorCode
                        resultMap["error_msg"] = msg
                        resultMap["hit_cache"] = hitPreload
                        onFailure(callback, 0, "Render view failed.", resultMap)
                    }
                }
            }
            // BrowserPage.renderAd handles both "show" and "destroy" and reports results to resultListener.
            page.renderAd(renderObject, resultListener)
        
    }

    // Parses the bridge params into the render object and checks the fields needed for the action.
    private fun checkRenderParams(params: XReadableMap): Boolean {
        // The round trip through JSON lets Gson match bridge keys to RenderObject field names; for
        // example, a "view_id" key fills view_id.
        renderObject = gson.fromJson(gson.toJson(params.toMap()), RenderObject::class.java)
        val renderObject: RenderObject = renderObject ?: run {
            Logger.error(logTag, "Render object is null.")
            return false
        }
        if (EmptyStringCheck.isEmpty(renderObject.action) || EmptyStringCheck.isEmpty(renderObject.view_id)) {
            Logger.error(logTag, "Render action or view id is null.")
            return false
        }
        // Only "show" needs ad_rit and a positive bounds width, so "show" with width 0 fails; any
        // other action, such as "destroy", passes with just action and view_id.
        if (renderObject.action == "show"
            && (EmptyStringCheck.isEmpty(renderObject.ad_rit) || renderObject.bounds.width <= 0)
        ) {
            Logger.error(logTag, "Render rit or bounds is null.")
            return false
        }
        return true
    }

    companion object {
        /**
         * LinkedHashMap keeps keys in insertion order, and the returned map stays mutable so the
         * listener can add top-level keys beside "data".
         */
        private fun buildResultMap(viewId: String, action: String, status: Int): MutableMap<String, Any> {
            val resultMap: MutableMap<String, Any> = LinkedHashMap()
            val data: MutableMap<String, Any> = LinkedHashMap()
            data["view_id"] = viewId
            data["action"] = action
            data["status"] = status
            resultMap["data"] = data
            return resultMap
        }
    }
}

/**
 * Wraps TextUtils.isEmpty, which is true for both null and "".
 */
private object EmptyStringCheck {
    fun isEmpty(value: String?) : Boolean {
        return TextUtils.isEmpty(value);
    }
}
