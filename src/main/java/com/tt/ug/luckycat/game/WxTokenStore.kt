/*
 * Keeps one access token, refresh token, open id and save time in a private SharedPreferences
 * file, reached through a process-wide singleton. The getters read the preferences on every
 * access. saveTokens and clear write through an editor with apply, so readers see the new values
 * at once while the disk write finishes later.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock

class WxTokenStore private constructor(ctx: Context) {
    @JvmField
    val prefs: SharedPreferences = ctx.getSharedPreferences(TOKEN_SP_NAME, Context.MODE_PRIVATE)

    val accessToken: String?
        get() = prefs.getString(KEY_ACCESS_TOKEN, null)

    val refreshToken: String?
        get() = prefs.getString(KEY_REFRESH_TOKEN, null)

    val openId: String?
        get() = prefs.getString(KEY_OPEN_ID, null)

    /**
     * Returns 0 when nothing has been saved since the last clear.
     */
    val accessTokenTimestamp: Long
        get() = prefs.getLong(KEY_ACCESS_TOKEN_TIMESTAMP, 0L)

    fun clear() {
        prefs.edit().clear().apply()
    }

    /**
     * The stored time comes from elapsedRealtime, which counts from device boot, so it can only be
     * compared with readings taken during the same boot. A null argument removes that key, so its
     * getter then returns null.
     */
    fun saveTokens(accessToken: String?, refreshToken: String?, openId: String?) {
        val editor = prefs.edit()
        editor.putString(KEY_ACCESS_TOKEN, accessToken)
        editor.putLong(KEY_ACCESS_TOKEN_TIMESTAMP, SystemClock.elapsedRealtime())
        editor.putString(KEY_REFRESH_TOKEN, refreshToken)
        editor.putString(KEY_OPEN_ID, openId)
        editor.apply()
    }

    companion object {
        private const val TOKEN_SP_NAME = "spLuckyCatWxToken"
        private const val KEY_ACCESS_TOKEN = "spLuckyCatKeyWxAccessToken"
        private const val KEY_ACCESS_TOKEN_TIMESTAMP = "spLuckyCatKeyWxAccessTokenTimestamp"
        private const val KEY_REFRESH_TOKEN = "spLuckyCatKeyWxRefreshToken"
        private const val KEY_OPEN_ID = "spLuckyCatKeyWxOpenId"

        @Volatile
        private var INSTANCE: WxTokenStore? = null

        private fun reserved() {
        }

        // Double-checked lazy singleton bound to the application context
        @JvmStatic
        fun getInstance(ctx: Context): WxTokenStore {
            if (INSTANCE == null) {
                synchronized(WxTokenStore::class.java) {
                    if (INSTANCE == null) {
                        // Keeping only the application context stops the singleton from holding on
                        // to a caller's Activity or other short-lived context; the ctx passed on
                        // later calls is ignored.
                        val applicationContext = ctx.applicationContext
                        INSTANCE = WxTokenStore(applicationContext)
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
