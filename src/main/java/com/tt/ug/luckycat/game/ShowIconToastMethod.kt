/*
 * Shows an icon toast requested by a web page. handle needs a Context from contextProviderFactory,
 * converts the "data" map to JSON, copies five fields into a ToastContent and passes it to
 * LuckyCatConfigManager.showLuckyCatToast, then answers success. Only a missing context (code 0)
 * or a missing data map (code 2) fails the call.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent
import org.json.JSONException
import java.util.LinkedHashMap

class ShowIconToastMethod : XCoreBridgeMethod() {

    override fun getName(): String = "luckycatShowIconToast"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")
        val context = contextProviderFactory?.provideInstance(Context::class.java)
        if (context != null) {
            // 解析入参
            val data = params.getMap("data")
            val hostData = if (data != null) {
                XReadableJSONUtils.xReadableMapToJSONObject(data)
            } else null
            // This is null only when the "data" key is absent; the error map then carries
            // error_code and error_msg alongside failure code 2.
            if (hostData == null) {
                val errorInfo = LinkedHashMap<String, Any?>()
                try {
                    errorInfo["error_code"] = 90031
                    errorInfo["error_msg"] = "input_params_empty"
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                onFailure(callback, 2, "data empty", errorInfo)
                return
            }
            // optString and optInt return "" and 0 for missing keys, so a partial data map still
            // builds a toast with empty text or a zero display time instead of failing.
            val imageUrl = hostData.optString("image_url")
            val imageType = hostData.optInt("image_type")
            val toastTitle = hostData.optString("toast_title")
            val toastTitleSub = hostData.optString("toast_title_sub")
            val toastDisplayTime = hostData.optInt("toast_display_time")

            val content = ToastContent(
                imageUrl,
                imageType,
                toastTitle,
                toastTitleSub,
                toastDisplayTime
            )

            // Success is returned as soon as showLuckyCatToast returns; nothing from that call
            // feeds the reply.
            LuckyCatConfigManager.getInstance().showLuckyCatToast(context, content)
            onSuccess(callback, mutableMapOf(), "success")
        } else {
            onFailure(callback, 0, "context not provided in host")
        }
    }

}
