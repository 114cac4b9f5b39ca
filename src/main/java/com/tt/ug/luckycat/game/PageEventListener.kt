package com.tt.ug.luckycat.game

import android.view.View

/**
 * Receives a page's content view, events, failures, visibility changes and release.
 */
interface PageEventListener {
    fun onContentViewReady(view: View)

    fun onPageEvent(eventType: Int, data: String?)

    fun onPageFailure(code: Int, reason: String?)

    fun onPageVisible()

    fun onPageHidden()

    fun onPageRelease()
}
