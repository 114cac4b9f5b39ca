package com.tt.ug.luckycat.game

/**
 * Hears when binding the signed-in account to this device starts and ends.
 */
interface AccountBindingListener {
    fun onBindStart()

    fun onBindEnd()
}
