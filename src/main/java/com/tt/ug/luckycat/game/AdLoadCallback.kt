package com.tt.ug.luckycat.game

interface AdLoadCallback {

    fun onAdLoaded(signinModel: SigninModel)

    /**
     * The message may be null, so it should be checked before display.
     */
    fun onAdLoadFailed(errorCode: Int, message: String?)
}
