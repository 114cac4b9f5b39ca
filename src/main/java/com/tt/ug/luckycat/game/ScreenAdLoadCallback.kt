/*
 * Mirrors ScreenAdCallback method for method, yet is a separate type, so an object of one cannot
 * be passed as the other.
 */
package com.tt.ug.luckycat.game

/**
 * What an [AdLoader] reports while loading and showing a full-screen ad: [onSuccess] once the
 * ad is asked to show, [onFail] when it can't be loaded, [onShow] and [onClose] from the ad itself.
 */
interface ScreenAdLoadCallback {
    fun onShow()

    fun onSuccess()

    fun onFail(code: Int, msg: String)

    fun onClose()
}
