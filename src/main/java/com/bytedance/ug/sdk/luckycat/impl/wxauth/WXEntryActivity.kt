/*
 * Activity that WeChat's SDK opens with the answer to the auth request. It passes the intent to
 * WXAuth's api, which calls onResp. onResp repackages the response as a local broadcast on
 * AUTH_CALLBACK_ACTION for WXAuth's receiver, then closes the activity.
 */
package com.bytedance.ug.sdk.luckycat.impl.wxauth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tt.ug.luckycat.game.Logger

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        private const val TAG = "WXAuth"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If regToWX has not created the API, or the intent is not WeChat's, onResp is never
        // called, so the activity closes at once.
        if (WXAuth.getInstance(this).api?.handleIntent(intent, this) != true) {
            finish()
        }
        Logger.info(TAG, "Pangrowth WXEntryActivity onCreate")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return the newest WeChat intent.
        setIntent(intent)
        WXAuth.getInstance(this).api?.handleIntent(intent, this)
        Logger.info(TAG, "Pangrowth WXEntryActivity onNewIntent")
    }

    /**
     * Requests sent from WeChat are ignored; only responses are handled.
     */
    override fun onReq(baseReq: BaseReq) {}
    /**
     * Only an ERR_OK SendAuth.Resp yields a true result. Any other error code, such as a cancel or
     * denial, or any other response type sends false.
     */
    override fun onResp(baseResp: BaseResp) {
        val intent = Intent(WXAuth.AUTH_CALLBACK_ACTION)
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                if (baseResp is SendAuth.Resp) {
                    Logger.info(TAG, "auth success")
                    val bundle = Bundle()
                    // toBundle copies the response fields into the bundle, which WXAuth turns into
                    // its "extra" JSON object.
                    baseResp.toBundle(bundle)
                    intent.putExtra(WXAuth.AUTH_CALLBACK_DATA_KEY, bundle)
                    intent.putExtra(WXAuth.AUTH_CODE, baseResp.code)
                    intent.putExtra(WXAuth.AUTH_OPEN_ID, baseResp.openId)
                    intent.putExtra(WXAuth.AUTH_RESULT, true)
                } else {
                    Logger.error(TAG, "$baseResp, can not be cast to SendAuth.Resp")
                    intent.putExtra(WXAuth.AUTH_RESULT, false)
                }
            }
            else -> {
                Logger.error(TAG, "code = ${baseResp.errCode}")
                intent.putExtra(WXAuth.AUTH_RESULT, false)
            }
        }
        // Exactly one broadcast is sent per response, success or failure, before the activity
        // closes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        finish()

    }
}
