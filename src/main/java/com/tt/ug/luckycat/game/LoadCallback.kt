/*
 * Receives one load's outcome: a model of T, or an error code.
 */
package com.tt.ug.luckycat.game

interface LoadCallback<T> {

    fun onSuccess(model: T)

    /**
     * The message may be null, so it should be checked before display.
     */
    fun onLoadFailed(errorCode: Int, message: String?)
}
