/*
 * Callbacks a BrowserPage uses to reach the fragment or screen hosting it.
 */
package com.tt.ug.luckycat.game

import android.app.Activity

interface BrowserPageHost {
    fun onPageTimeUpdated(time: Long)

    fun interceptClose(): Boolean

    fun reloadPage()

    fun handleBackPressed(): Boolean

    fun getHostActivity(): Activity?
}
