/*
 * Answers the "isWechatPaySupport" bridge call. It uses the WXAuth singleton, created from the
 * host-provided Context, and returns its availability flag together with a fixed open SDK version
 * string. It fails only when no Context is provided.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth

class WechatPaySupportMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "isWechatPaySupport"
    }


    override fun handle(
        params: XReadableMap,
        xBridgeCallback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("WXAuth", "${name} called with params ${params}")
        val context = getContextProviderFactory()?.provideInstance(Context::class.java)
        if (context == null) {
            onFailure(xBridgeCallback, 0, "context not provided in host")
            return
        }
        val wxAuth = WXAuth.getInstance(context)
        val result = mutableMapOf<String, Any>()
        // isSupport comes from WXAuth.isWxAuthAvailable; no payment-specific check is made here.
        result["isSupport"] = wxAuth.isWxAuthAvailable()
        // The version is a literal string, not read from the installed SDK.
        result["openSdkVersion"] = "com.tencent.mm.opensdk:wechat-sdk-android:6.8.0"
        onSuccess(xBridgeCallback, result, "success")
    }
}
