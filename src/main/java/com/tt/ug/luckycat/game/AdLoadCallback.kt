package com.tt.ug.luckycat.game

interface AdLoadCallback<T> {

    fun onSuccess(model: T)

    /**
     * The message may be null, so it should be checked before display.
     */
    fun onAdLoadFailed(errorCode: Int, message: String?)
}
