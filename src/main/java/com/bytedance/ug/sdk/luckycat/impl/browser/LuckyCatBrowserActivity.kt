package com.bytedance.ug.sdk.luckycat.impl.browser

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.tt.ug.luckycat.game.BrowserFragment
import com.tt.ug.luckycat.game.BrowserPageHost
import com.tt.ug.luckycat.game.LuckyCatConfigManager
import com.tt.ug.luckycat.game.LuckyCatConstants
import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.StatusBarHelper

/**
 * The SDK's own browser: a title bar (title, back button) over a [BrowserFragment] showing the
 * intent's `bundle_url`. The extras put by `UrlIntentBuilder` choose the bars and their colours;
 * the fragment reads the page ones (background, text zoom, web title).
 */
open class LuckyCatBrowserActivity : FragmentActivity() {

    companion object {
        private const val TAG = "LuckyCatBrowserActivity"
    }

    var webContainer: BrowserPageHost? = null
        protected set

    private var titleBar: View? = null
    private var titleView: TextView? = null
    private var backButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A subclass may have finished already (e.g. the SDK isn't ready): show nothing then.
        if (isFinishing) {
            return
        }
        val extras = intent.extras ?: Bundle()
        applyStatusBar(extras)
        setContentView(R.layout.luckycat_browser_activity)

        titleBar = findViewById(R.id.luckycat_browser_title_bar)
        titleView = findViewById(R.id.luckycat_browser_title)
        backButton = findViewById(R.id.luckycat_browser_back)
        title = extras.getString(LuckyCatConstants.titleKey) ?: ""
        if (extras.getBoolean(LuckyCatConstants.hideBarKey, false)) {
            titleBar?.visibility = View.GONE
        }
        if (extras.getBoolean(LuckyCatConstants.hideBackButtonKey, false)) {
            backButton?.visibility = View.INVISIBLE
        }
        if (LuckyCatConstants.whiteValue == extras.getString(LuckyCatConstants.backButtonColorKey)) {
            backButton?.setTextColor(Color.WHITE)
        }
        backButton?.setOnClickListener { onBackButtonClick() }

        // The page fragment gets the intent's extras as its arguments (bundle_url and the page
        // flags); a fragment restored by the system is replaced by this new one.
        val browserFragment = BrowserFragment()
        val fragment = browserFragment.getFragment()
        fragment.arguments = extras
        webContainer = browserFragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.luckycat_browser_container, fragment, LuckyCatConstants.browserFragmentTag)
            .commit()
    }

    /**
     * hide_status_bar: the page is laid out under a transparent status bar (it gets the bar's
     * height in its URL). Otherwise the bar takes status_bar_bg_color. status_bar_text_color
     * "black"/"white" picks dark or light icons.
     */
    private fun applyStatusBar(extras: Bundle) {
        if (extras.getBoolean(LuckyCatConstants.hideStatusBarKey, false)) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            StatusBarHelper.setStatusBarColor(this, Color.TRANSPARENT)
        } else {
            val bgColor = extras.getString(LuckyCatConstants.statusBarBgColorKey)
            if (!TextUtils.isEmpty(bgColor)) {
                try {
                    StatusBarHelper.setStatusBarColor(this, Color.parseColor(bgColor))
                } catch (e: IllegalArgumentException) {
                    Logger.error(TAG, "bad status_bar_bg_color $bgColor")
                }
            }
        }
        when (extras.getString(LuckyCatConstants.statusBarTextColorKey)) {
            LuckyCatConstants.blackValue -> StatusBarHelper.setLightStatusBar(window, true)
            LuckyCatConstants.whiteValue -> StatusBarHelper.setLightStatusBar(window, false)
        }
    }

    /** The page's own title, when its `bundle_user_webview_title` flag lets it set one. */
    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        titleView?.text = title
    }

    override fun onBackPressed() {
        onBackButtonClick()
    }

    /** A request made on this activity (a page without its fragment): the answer goes back to it. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LuckyCatConfigManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults, true)
    }

    /** The title bar's back button and the device's back key. */
    open fun onBackButtonClick() {
        finish()
    }

    /**
     * Hides part of the browser for the page (bridge luckycatHideView): "bar" the title bar,
     * "back_button" its back button, "status_bar" the status bar.
     */
    fun hideView(view: String) {
        Logger.debug(TAG, "hideView $view")
        when (view) {
            "bar" -> titleBar?.visibility = View.GONE
            "back_button" -> backButton?.visibility = View.INVISIBLE
            "status_bar" -> window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            else -> Logger.warn(TAG, "hideView: unknown view $view")
        }
    }
}
