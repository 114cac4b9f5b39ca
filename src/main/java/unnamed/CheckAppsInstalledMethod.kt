/*
 * Answers luckycatCheckAppsInstalled by mapping each name in the page's pkg_list to 1 or 0,
 * according to AppLauncher.isPackageInstalled. It returns that JSON object under apps_installed.
 * Unlike the info lookup, it needs no host Context and returns no version data.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.tt.ug.luckycat.game.AppLauncher
import com.tt.ug.luckycat.game.Logger
import org.json.JSONObject

class CheckAppsInstalledMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatCheckAppsInstalled"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "${getName()} called with params $params")
        // An absent pkg_list fails with "pkg_list is empty", while an empty array succeeds with
        // {}.
        params.getArray("pkg_list")?.let { array ->
            val pkgList = XReadableJSONUtils.xReadableArrayToJSONArray(array)
            val data = mutableMapOf<String, Any>()
            try {
                val appsInstalled = JSONObject()
                for (i in 0 until pkgList.length()) {
                    val packageName = pkgList.getString(i)
                    val installed = AppLauncher.isPackageInstalled(packageName)
                    // Duplicate names collapse into one key. For example, [a, b] with only a
                    // present gives {"a":1,"b":0}.
                    appsInstalled.put(packageName, if (installed) 1 else 0)
                }
                data["apps_installed"] = appsInstalled
                onSuccess(callback, data, "success")
            } catch (e: Throwable) {
                onFailure(callback, 0, e.message ?: "")
            }
        } ?: onFailure(callback, 0, "pkg_list is empty")
    }
}
