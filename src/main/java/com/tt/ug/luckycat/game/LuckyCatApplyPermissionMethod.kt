/*
 * Serves the page's request to hold one permission or a group of permissions, and answers with a
 * "status" of permitted or denied. The handler reads the "permission" parameter and needs an
 * Activity from the context provider factory. It expands the name through
 * PermissionConstants.permissionMap, or wraps it as a single-element array. If every permission is
 * already held, it succeeds at once. Otherwise the request goes through the page's fragment or the
 * activity, and the result comes back through an IPermissionsResultCallback.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.text.TextUtils

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback

import org.json.JSONException

class LuckyCatApplyPermissionMethod : XCoreBridgeMethod() {
    /**
     * The name the page calls this method by.
     */
    override fun getName() = "luckycatApplyPermission"

    override fun handle(
            params: XReadableMap,
            callback: XBridgeMethod.Callback,
            type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "$name called with params $params")

        val permission = params.getString("permission")

        // Checked before the parameter, so a missing activity is reported even when the permission
        // is empty; both failures use code 0.
        val activity = contextProviderFactory?.provideInstance(Activity::class.java)
        if (activity == null) {
            onFailure(callback, 0, "activity not provided in host")
            return
        }

        if (TextUtils.isEmpty(permission)) {
            onFailure(callback, 0, "permission is null")
            return
        }

        // A key found in permissionMap stands for the whole array it maps to, while any other
        // non-empty string, such as a raw platform permission name, is asked for alone as a
        // one-element array.
        val permissions =
                if (PermissionConstants.permissionMap.containsKey(permission)) PermissionConstants.permissionMap[permission] else arrayOf(
                        permission
                )

        // When every permission in the array is held, no prompt is shown and the page gets status
        // permitted right away.
        if (LuckyCatConfigManager.getInstance().hasAllPermissions(activity, permissions)) {
            val result = mutableMapOf<String, Any?>()
            try {
                result.put("status", PermissionConstants.permitted)
            } catch (e: JSONException) {
                Logger.error(e.toString())
            }
            onSuccess(callback, result)
        } else {
            // Both outcomes carry a "status" map, so the page can read the status on failure too;
            // a denial reports empty message text and code 0, and the denied permission name is
            // not passed on.
            val answer = object : IPermissionsResultCallback {
                        override fun onGranted() {
                            val result = mutableMapOf<String, Any?>()
                            try {
                                result.put("status", PermissionConstants.permitted)
                            } catch (e: JSONException) {
                                Logger.error(e.toString())
                            }
                            onSuccess(callback, result)
                        }

                        override fun onDenied(permission: String) {
                            val result = mutableMapOf<String, Any?>()
                            try {
                                result.put("status", PermissionConstants.denied)
                            } catch (e: JSONException) {
                                Logger.error(e.toString())
                            }
                            onFailure(callback, 0, "", result)
                        }
                    }
            // Asked through the page's fragment when it has one: its answer comes back through
            // BrowserFragment, also when the activity is the host's (the task tab).
            val fragment = contextProviderFactory?.provideInstance(BrowserFragment::class.java)
            if (fragment != null) {
                LuckyCatConfigManager.getInstance().requestAllPermissions(fragment, permissions, answer)
            } else {
                LuckyCatConfigManager.getInstance().requestPermissions(activity, permissions, answer)
            }
        }
    }

}
