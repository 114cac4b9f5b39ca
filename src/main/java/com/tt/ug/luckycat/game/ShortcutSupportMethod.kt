/*
 * Answers the "isSupportShortcut" bridge call. It asks ShortcutHelper for the pin status of the
 * shortcut id "luckyCatShortcut" and returns that status as "code", along with the device SDK
 * level and a derived "isSupport" flag.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.os.Build
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod

class ShortcutSupportMethod : XCoreBridgeMethod() {
    private val methodName = "isSupportShortcut"

    override fun getName(): String {
        return methodName
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "${name} called with params ${params}")
        val context = getContextProviderFactory()?.provideInstance(Context::class.java)
        if (context == null) {
            onFailure(callback, 0, "context not provided in host")
            return
        }

        //获取快捷方式创建状态
        val createStatus = ShortcutHelper.getPinShortcutStatus(context, "luckyCatShortcut");
        Logger.info("CheckSupportShortcutMethod", "isSupportCreateShortcut : " + createStatus);
        val result = mutableMapOf<String, Any>()
        result["isSupport"] = false;
        result["osVersion"] = Build.VERSION.SDK_INT
        result["code"] = createStatus;
        // Only SUCCESS sets isSupport to true. ERROR_ALREADY_EXISTS leaves it false and adds
        // shortcutExist; any other status appears only in "code".
        when (createStatus) {
            ShortcutHelper.SUCCESS -> result["isSupport"] = true
            ShortcutHelper.ERROR_ALREADY_EXISTS -> result["shortcutExist"] = true
        }
        onSuccess(callback, result, "success")
    }

}
