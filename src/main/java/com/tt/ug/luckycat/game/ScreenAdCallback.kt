/*
 * Callbacks carry no ad object. Only the failure path reports a code and message; the other three
 * take no arguments.
 */
package com.tt.ug.luckycat.game

/**
 * Listener of one full-screen (interstitial) ad request made through
 * [ExcitationAdManager.showScreenAd]. Exactly one of [onSuccess] and [onFail] ends the request;
 * [onShow] and [onClose] follow the ad on screen.
 */
interface ScreenAdCallback {
    fun onShow()

    fun onSuccess()

    /**
     * [code] is one of the ExcitationAdManager.ERROR_* codes.
     */
    fun onFail(code: Int, msg: String)

    fun onClose()
}
