/*
 * Reports, for each package name the H5 page lists in pkg_list, its version code, its version name
 * and whether it counts as installed. Each name is looked up through the host Context's
 * PackageManager. The result is one JSON object under apps_info, keyed by package name. A lookup
 * failure for one package only marks that package as not installed, while any other error fails
 * the whole call.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.tt.ug.luckycat.game.Logger
import org.json.JSONObject

/**
 * version_code 版本号；
 * version_name 版名号；
 * is_install 是否安装； 1安装，0未安装；
 */
class CheckAppsInfoMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatCheckAppsInfo"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "${getName()} called with params $params")
        val context = contextProviderFactory?.provideInstance(Context::class.java) ?: let {
            onFailure(callback, 0, "context not provided in host")
            return
        }
        // A missing pkg_list skips the block and fails with "pkg_list is empty", while an empty
        // list succeeds with an empty apps_info object.
        params.getArray("pkg_list")?.let { array ->
            val pkgList = XReadableJSONUtils.xReadableArrayToJSONArray(array)
            val data = mutableMapOf<String, Any>()
            try {
                if (pkgList != null) {
                    val resp = JSONObject()
                    for (i in 0 until pkgList.length()) {
                        val appInfo = JSONObject()
                        val packageName = pkgList.getString(i)
                        // Empty names get no lookup, yet they still go into resp below with an
                        // empty object, so the page sees every key it sent.
                        if (!TextUtils.isEmpty(packageName)) {
                            var packageInfo: PackageInfo? = null
                            try {
                                // A package that is not present makes getPackageInfo throw
                                // NameNotFoundException, which the catch below turns into
                                // is_install 0.
                                packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                                if (packageInfo != null) {
                                    // From Android P, longVersionCode holds the full 64-bit code,
                                    // and older releases only have the int versionCode.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        appInfo.put("version_code", packageInfo.longVersionCode)
                                    } else {
                                        appInfo.put("version_code", packageInfo.versionCode)
                                    }
                                    appInfo.put("version_name", packageInfo.versionName)
                                    // A present but disabled application reports is_install 0
                                    // while its version fields are still filled in.
                                    appInfo.put("is_install", if (packageInfo.applicationInfo.enabled) 1 else 0)
                                } else {
                                    appInfo.put("is_install", 0)
                                }
                            } catch (e: Exception) {
                                appInfo.put("is_install", 0)
                            }
                        }
                        // A name listed twice overwrites its earlier entry, so the response has
                        // one entry per distinct name.
                        resp.put(packageName, appInfo)
                    }
                    data["apps_info"] = resp
                }
                onSuccess(callback, data, "success")
            } catch (e: Throwable) {
                onFailure(callback, 0, e.message ?: "")
            }

        } ?: onFailure(callback, 0, "pkg_list is empty")
    }

}
