/*
 * Asks PrivacyManager whether the user accepts the privacy policy and relays the answer to the web
 * page. An Activity from contextProviderFactory is required; without one the call fails at once.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class PrivacyPolicyCheckMethod : XCoreBridgeMethod() {
    override fun getName(): String = "luckycatIsNeedPrivacyPolicy"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")
        val activity = contextProviderFactory?.provideInstance(Activity::class.java)
        if (activity != null) {
            // The bridge callback is not answered here but from the PrivacyCallback: onAgree gives
            // success, and onDisagree gives a code 0 failure with "disagree".
            PrivacyManager.checkPrivacy(activity, object : PrivacyCallback {
                override fun onAgree() {
                    onSuccess(callback, mutableMapOf(), "success")
                }

                override fun onDisagree() {
                    onFailure(callback, 0, "disagree")
                }

            })
        } else {
            onFailure(callback, 0, "activity not provided in host")
        }
    }
}
