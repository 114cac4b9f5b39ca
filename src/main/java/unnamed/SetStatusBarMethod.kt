/*
 * Applies a script's status bar request to the host activity. A text_color of "white" or "black"
 * switches the icon style, and a non-empty bg_color is parsed and set as the bar colour. The
 * result goes back through the callback, with failure code 0 if no activity is provided, the
 * activity is destroyed, or any step throws.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.StatusBarHelper

class SetStatusBarMethod : XCoreBridgeMethod() {

    override fun getName(): String {
        return "luckycatSetStatusBar"
    }

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        Logger.debug("js-bridge", "$name called with params $params")
        val textColor : String? = params.getString("text_color")
        val bgColor : String? = params.getString("bg_color")
        contextProviderFactory?.provideInstance(Activity::class.java)?.let {activity ->
            try {
                // Activity.isDestroyed exists only from API 17, so older devices skip this check.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed){
                    onFailure(callback, 0, "is destroyed")
                    return
                }
                // Any other text_color, including null, leaves the icon style untouched.
                if("white" == textColor){
                    StatusBarHelper.setLightStatusBar(activity.window, false)
                }
                else if("black" == textColor){
                    StatusBarHelper.setLightStatusBar(activity.window, true)
                }
                if(!TextUtils.isEmpty(bgColor)){
                    // Color.parseColor throws IllegalArgumentException on strings such as "red1",
                    // which is caught below, though a text colour change may already have been
                    // applied by then.
                    StatusBarHelper.setStatusBarColor(activity, Color.parseColor(bgColor))
                }
                onSuccess(callback, mutableMapOf(), "success")
            }
            catch (t : Throwable){
                onFailure(callback, 0, t.message ?: "")
            }
            // Returning here stops the "activity not provided" failure from also being sent after
            // the callback has already been answered.
            return
        }
        onFailure(callback, 0, "activity not provided in host")
    }
}
