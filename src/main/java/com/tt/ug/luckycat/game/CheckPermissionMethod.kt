/*
 * Answers the "luckycatCheckPermission" bridge call with a "status" value. It expands the
 * requested name through PermissionConstants.permissionMap into a group of Android permissions, or
 * uses the name as-is if it is not in the map. It then asks LuckyCatConfigManager whether every
 * one of them is granted for the host's Activity.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import org.json.JSONException

/**
 * check permission webview jsb method
 */
class CheckPermissionMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatCheckPermission"
    }

    override fun handle(
        params: XReadableMap
        , callback: XBridgeMethod.Callback
        , type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")
        val permission = params.getString("permission")
        // A missing or empty name fails before the Activity lookup.
        if (TextUtils.isEmpty(permission)) {
            onFailure(callback, 0, "permission is null")
            return
        }
        val activity = getContextProviderFactory()?.provideInstance(Activity::class.java)
        if (activity == null) {
            onFailure(callback, 0, "activity not provided in host")
            return
        }
        // A name found in the map is replaced by its array, so a group counts as granted only if
        // all of its members are granted. Any other string is checked as a single permission.
        val permissions = if (PermissionConstants.permissionMap.containsKey(permission)) {
            PermissionConstants.permissionMap[permission]!!
        } else {
            arrayOf(permission)
        }
        // True only if every entry in permissions is granted.
        val allGranted = LuckyCatConfigManager.getInstance()
            .hasAllPermissions(activity, permissions)
        val result = mutableMapOf<String, Any>()
        try {
            result.put("status", if (allGranted) PermissionConstants.permitted else PermissionConstants.denied)
        } catch (e: JSONException) {
            Logger.error(e.toString())
        }
        // The call succeeds even when permission is denied; the outcome is carried only in
        // "status".
        onSuccess(callback, result, "");
    }
}
