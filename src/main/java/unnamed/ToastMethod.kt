/*
 * Shows a toast with the "text" param through LuckyCatConfigManager, using a Context from
 * contextProviderFactory, then reports success. Without a context it reports failure code 0.
 */
package unnamed

import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger

class ToastMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "luckycatToast"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.debug("js-bridge", "$name called with params $params")
        contextProviderFactory?.provideInstance(Context::class.java)?.let {
            // A missing "text" key is passed on as returned, with no check here.
            val msg = params.getString("text")
            LuckyCatConfigManager.getInstance().showToast(it, msg)
            onSuccess(callback, mutableMapOf(), "success")
            // Returning skips the fallback failure, so the callback is answered only once.
            return
        }
        onFailure(callback, 0, "context not provided in host")
    }
}
