package com.tt.ug.luckycat.game

interface SettingsCallback {

    fun onStart()

    /**
     * Receives only a success flag, with no error detail.
     */
    fun onPreloadResult(result: Boolean)

    fun onFinish()

    fun onCancel()
}
