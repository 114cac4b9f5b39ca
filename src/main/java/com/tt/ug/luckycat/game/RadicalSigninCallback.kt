/*
 * Declares what a sign-in flow reports back: reward failure, reward close, skip and close.
 */
package com.tt.ug.luckycat.game

interface RadicalSigninCallback {

    fun onRewardFail()

    /**
     * Receives only a success flag, with no error detail.
     */
    fun onRewardClose(rewarded: Boolean)

    fun onSkip()

    fun onClose()
}
