package com.tt.ug.luckycat.game

/**
 * Remembers that the task page opened another page, so that on coming back to it one screen ad
 * may be tried (BrowserPage consumes the flag).
 */
object AdSessionManager {

    @Volatile
    private var fromSubBrowser = false

    fun isFromSubBrowser(): Boolean {
        return fromSubBrowser
    }

    fun setFromSubBrowser(fromSubBrowser: Boolean) {
        this.fromSubBrowser = fromSubBrowser
    }
}
