/*
 * Lets a web page ask the host to open a schema string through LuckyCatConfigManager. handle reads
 * the "schema" parameter, fetches a Context from contextProviderFactory, and reports the result of
 * openSchema through the callback, always with code 0 on failure.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class OpenSchemaMethod : XCoreBridgeMethod() {

    override fun getName(): String = "luckycatOpenSchema"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")
        val schema = params.getString("schema")
        // TextUtils.isEmpty is true for both null and "", so a missing parameter fails here before
        // any context lookup is made.
        if (TextUtils.isEmpty(schema)) {
            onFailure(callback, 0, "failed")
            return
        }
        val context = contextProviderFactory?.provideInstance(Context::class.java)
        if (context != null) {
            val isSuccess = LuckyCatConfigManager.getInstance().openSchema(context, schema)
            if (isSuccess) {
                onSuccess(callback, mutableMapOf(), "success")
            } else {
                onFailure(callback, 0, "failed")
            }
        } else {
            onFailure(callback, 0, "context not provided in host")
        }
    }
}
