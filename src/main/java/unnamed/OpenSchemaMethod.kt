/*
 * Opens a schema string from the H5 page through the config manager's openSchema, using the host
 * Context. The checks run in order: an empty schema, then a missing Context, then a false result
 * from openSchema. Each one fails the call with its own message.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.Logger

class OpenSchemaMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatOpenSchema"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "${getName()} called with params $params")

        val schema = params.getString("schema")
        // TextUtils.isEmpty covers both null and "", so neither value reaches openSchema.
        if (TextUtils.isEmpty(schema)) {
            onFailure(callback, 0, "failed")
            return
        }

        val context = contextProviderFactory?.provideInstance(Context::class.java) ?: let {
            onFailure(callback, 0, "context not provided in host")
            return
        }
        // A false return means the schema was not opened, which is reported to the page as
        // "failed", the same as an empty schema.
        if (!LuckyCatConfigManager.getInstance().openSchema(context, schema)) {
            onFailure(callback, 0, "failed")
            return
        }

        onSuccess(callback, mutableMapOf(), "success")
    }
}
