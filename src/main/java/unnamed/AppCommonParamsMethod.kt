/*
 * Answers the H5 bridge call luckycatAppCommonParams by gathering the values a page needs at start
 * into one map and returning it through onSuccess. The host must supply a BrowserPage. The common
 * params come from the config manager first. Each nested value (rate headers, the page URL's query
 * params, feature-switch raw data, and attach and visibility state) is then written into the map
 * as a JSON string.
 */
package unnamed

import android.net.Uri
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.tt.ug.luckycat.game.FeatureSwitch
import com.tt.ug.luckycat.game.HeaderHelper
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.BrowserPage
import com.tt.ug.luckycat.game.Logger
import org.json.JSONObject

/**
 * 获取 H5 页面初始化必须的信息
 */
class AppCommonParamsMethod : XCoreBridgeMethod() {
    override fun getName(): String {
        return "luckycatAppCommonParams"
    }

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        Logger.debug("js-bridge", "${getName()} called with params $params")

        // Without a page there is no URL or state to report, so the call fails with code 0 and
        // returns before anything is built.
        val page = contextProviderFactory?.provideInstance(BrowserPage::class.java) ?: let {
            onFailure(callback, 0, "page not provided in host")
            return
        }
        val commonParams = mutableMapOf<String, String>()
        // The config manager fills commonParams in place, and these keys are copied first, so the
        // pangrowth_ and page_status keys set below overwrite any clash.
        LuckyCatConfigManager.getInstance().addLuckyCatParams(commonParams, false)
        val data = mutableMapOf<String, Any>()
        data.putAll(commonParams)
        data["pangrowth_headers"] =
            JSONObject(HeaderHelper.getRateHeader()).toString() // header 里的信息塞进来供 H5 使用
        // The params the page's URL was loaded with.
        val pageUri = Uri.parse(page.url)
        val webviewParams = JSONObject()
        // Each query name maps to its first value: ?a=1&a=2&b=x gives {"a":"1","b":"x"}, and a URL
        // with no query gives "{}".
        pageUri.queryParameterNames.forEach { webviewParams.put(it, pageUri.getQueryParameter(it)) }
        data["pangrowth_webview_common_params"] = webviewParams.toString()
        // An absent raw data object gives an empty string, so the key is always present.
        data["pangrowth_init_data"] =
            FeatureSwitch.rawData?.toString() ?: ""

        val jsonObject = JSONObject()
        jsonObject.put("page_is_attach", page.isAttached())
        jsonObject.put("page_visibility", page.visibilityState)
        data["page_status"] = jsonObject.toString()
        onSuccess(callback, data, "success")
    }
}
