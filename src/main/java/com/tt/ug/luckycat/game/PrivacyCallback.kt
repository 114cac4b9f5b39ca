/*
 * Declares the two outcomes a privacy consent prompt reports back.
 */
package com.tt.ug.luckycat.game

/**
 * The answer to the privacy consent asked by [PrivacyManager.checkPrivacy].
 */
interface PrivacyCallback {
    fun onAgree()

    fun onDisagree()
}
