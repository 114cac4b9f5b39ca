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
        , xBridgeCallback: XBridgeMethod.Callback
        , type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")
        val permission = params.getString("permission")
        // An empty or missing permission fails before the activity is looked up.
        if (TextUtils.isEmpty(permission)) {
            onFailure(xBridgeCallback, 0, "permission is null")
            return
        }
        val activity = getContextProviderFactory()?.provideInstance(Activity::class.java)
        if (activity == null) {
            onFailure(xBridgeCallback, 0, "activity not provided in host")
            return
        }
        // A key found in permissionMap expands to its group of permissions; any other string is
        // checked as a single raw permission name.
        val permitArray = if (PermissionConstants.permissionMap.containsKey(permission)) {
            PermissionConstants.permissionMap[permission]!!
        } else {
            arrayOf(permission)
        }
        // True only if every entry in permitArray is granted.
        val ret = LuckyCatConfigManager.getInstance()
            .hasAllPermissions(activity, permitArray)
        var obj = mutableMapOf<String, Any>()
        try {
            obj.put("status", if (ret) PermissionConstants.permitted else PermissionConstants.denied)
        } catch (e: JSONException) {
            Logger.error(e.toString())
        }
        // Denied is still a success reply; the answer is carried in status.
        onSuccess(xBridgeCallback, obj, "");
    }
}
