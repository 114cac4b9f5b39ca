/*
 * One no-argument callback, so the listener receives no values with it.
 */
package com.tt.ug.luckycat.game

/**
 * Told each time FeatureSwitch has applied new settings from the server.
 */
interface SettingsChangeListener {
    fun onSettingsChanged()
}
