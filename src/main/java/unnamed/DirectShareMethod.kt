/*
 * Opens a share for the H5 page. The page's data map is converted to JSON, ShareInfo.extract
 * builds the share details from it, and the details go with the host Activity to the config
 * manager's share. The value share returns decides whether the page gets success or "failed".
 */
package unnamed

import android.app.Activity
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.model.ShareInfo
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger

/**
 * 调起分享
 */
class DirectShareMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatDirectShare"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "${getName()} called with params $params")

        // An Activity, not just a Context, is required, and without one the call fails before data
        // is read.
        val activity = contextProviderFactory?.provideInstance(Activity::class.java) ?: let {
            onFailure(callback, 0, "activity not provided in host")
            return
        }
        // The trailing elvis branch runs only when data is absent, answering "data is empty"
        // without trying a share.
        params.getMap("data")?.let { XReadableJSONUtils.xReadableMapToJSONObject(it) }?.also {
            val info = ShareInfo.extract(it)
            // A false return fails the call, and the return inside the lambda keeps onSuccess from
            // running afterwards.
            if (!LuckyCatConfigManager.getInstance().share(activity, info)) {
                onFailure(callback, 0, "failed")
                return
            }
            // 推送给 H5 层
            onSuccess(callback, mutableMapOf(), "success")
        } ?: onFailure(callback, 0, "data is empty")
    }
}
