/*
 * Opens a URL in a browser activity that hands itself once to an exposure listener before it
 * shows. launch parks the listener in a companion slot and starts the activity. onCreate passes
 * the activity to that listener, clears the slot, then reports "show" through mEventListener. If
 * the SDK is not ready, the activity finishes at once and the parked listener is discarded
 * uncalled.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.api.view.IViewExposedListener
import com.tt.ug.luckycat.game.FeatureSwitch
import com.tt.ug.luckycat.game.LuckyCatSdk
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.UrlIntentBuilder

/**
 * @Description: 可控展示三方框架的activity
 */
class LuckyCatBrowserExposeActivity : LuckyCatBrowserActivity(), IExposeView {

    /**
     * This is set from outside the class; while it is null, the show and dismiss events are
     * silently skipped.
     */
    override var mEventListener: IEventListener? = null

    companion object {
        const val TAG = "LuckyCatBrowserExposeActivity"

        /**
         * There is one shared slot, so a second launch before the first activity's onCreate
         * overwrites the earlier listener, which is then never called.
         */
        private var exposedListener: IViewExposedListener? = null

        private fun getExposedListener(): IViewExposedListener? {
            return exposedListener
        }

        fun setExposedListener(
            exposedListener: IViewExposedListener?
        ) {
            this.exposedListener = exposedListener
        }

        /**
         * 打开一个网络或者本地url
         * @param context [Context] 宿主
         * @param realUri [Uri] 目标
         * @param exposedListener 展示回调，可为空
         */
        fun launch(
            context: Context,
            realUri: Uri,
            exposedListener: IViewExposedListener?
        ) {
            val browserIntent = Intent(context, LuckyCatBrowserExposeActivity::class.java)
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            browserIntent.data = realUri
            if (context !is Activity) {
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            UrlIntentBuilder.applyUrlParams(browserIntent, realUri)
            setExposedListener(exposedListener)
            context.startActivity(browserIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 如果初始化没有成功，就直接finish
        val isReady = LuckyCatSdk.getInstance().isReady()
        if (!isReady) {
            Logger.error(TAG, "$TAG finish condition: $isReady")
            finish()
            // Nothing is exposed or shown for this activity; its listener is dropped.
            setExposedListener(null)
            // Android requires super.onCreate even on a finishing activity, or it throws
            // SuperNotCalledException.
            super.onCreate(savedInstanceState)
            return
        }

        // onExpose runs before super.onCreate and before "show" is sent, so a listener that sets
        // mEventListener during onExpose still receives "show".
        getExposedListener()?.onExpose(this)
        setExposedListener(null)

        super.onCreate(savedInstanceState)

        mEventListener?.onEvent("show", null)
    }

    override fun finish() {
        // Every finish call reports "dismiss" once a listener is set; the not-ready path in
        // onCreate finishes before one is.
        mEventListener?.onEvent("dismiss", null)
        super.finish()
    }

    override fun onBackButtonClick() {
        Logger.info(TAG, "onBackBtnClick")
        /*
          代替手机自带返回键
          如果是H5，直接调js，其他直接finish
         */
        if (FeatureSwitch.isWebCloseEnabled() && webContainer?.handleBackPressed() == true) {
            // js消化掉，就不需要自己处理
        } else {
            super.onBackButtonClick()
        }
    }

}
