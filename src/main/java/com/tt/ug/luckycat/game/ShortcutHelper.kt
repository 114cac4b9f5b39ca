/*
 * Helps pin a home-screen shortcut through the platform ShortcutManager. getPinShortcutStatus
 * returns an int code saying whether a pin request can be made, after checking the API level,
 * launcher support and whether the id is already pinned. createLuckyCatShortcut builds the
 * shortcut and requests the pin. Both rely on isShortcutExist, which scans the currently pinned
 * shortcuts. Exceptions in the request and the scan are logged rather than thrown.
 */
package com.tt.ug.luckycat.game

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import com.bytedance.ug.luckycat_pangle_sdk.R

object ShortcutHelper {
    const val LOG_TAG = "ShortcutHelper"
    private const val ACTION_CREATE_SHORTCUT = "com.bytedance.action.CREATE_SHORTCUT"
    const val ACTION_CREATE_SHORTCUT_CALLBACK = "com.bytedance.action.CREATE_SHORTCUT_CALLBACK"
    const val EXTRA_RESULT_KEY = "createShortcutResultKey"

    /**
     * Status codes returned by getPinShortcutStatus: zero means a pin request may be made, and
     * each negative value names the reason it cannot.
     */
    const val SUCCESS = 0
    private const val ERROR_SDK_TOO_LOW = -1
    const val ERROR_ALREADY_EXISTS = -2
    private const val ERROR_NOT_SUPPORTED = -3

    const val SHORTCUT_ID = "luckyCatShortcut"

    @JvmStatic
    fun getPinShortcutStatus(ctx:Context, shortcutId:String): Int {
        // Pin requests need API 26 (O). Because this check runs first, an API 25 device reports
        // ERROR_SDK_TOO_LOW even when the shortcut is already pinned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return ERROR_SDK_TOO_LOW
        }

        val systemService = ctx.getSystemService(ShortcutManager::class.java)

        if (!systemService.isRequestPinShortcutSupported) {
            return ERROR_NOT_SUPPORTED
        }

        if (isShortcutExist(ctx, shortcutId)) {
            return ERROR_ALREADY_EXISTS
        }
        return SUCCESS
    }

    @JvmStatic
    fun createLuckyCatShortcut(ctx:Context, targetIntent:Intent, shortcutId:String, shortLabel:String, longLabel:String, shortcutIconRes: String?) {
        // Returns early when the id is already pinned, so repeated calls make no new pin request.
        if (isShortcutExist(ctx, shortcutId)) {
            Logger.info(LOG_TAG, "createLuckyCatShortcut: shortcut exist")
            return
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val shortcutManager = ctx.getSystemService(ShortcutManager::class.java) ?: return

                val shortcutBuilder = ShortcutInfo.Builder(ctx, shortcutId)
                val iconRes = R.drawable.pangrowth_luckycat_shortcut
                val shortcut = shortcutBuilder.setShortLabel(shortLabel)
                        .setLongLabel(longLabel)
                        .setIcon(Icon.createWithResource(ctx, iconRes))
                        .setIntent(targetIntent)
                        .build()
                val shortcutCallbackIntent = Intent(ACTION_CREATE_SHORTCUT)
                shortcutCallbackIntent.setPackage(ctx.packageName)
                // The platform sends this broadcast, limited to the app's own package, once the
                // shortcut is pinned. Request code 0 with FLAG_UPDATE_CURRENT reuses a single
                // PendingIntent across calls, and FLAG_IMMUTABLE keeps its contents from being
                // changed.
                val callbackIntent = PendingIntent.getBroadcast(ctx, 0, shortcutCallbackIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                shortcutManager.requestPinShortcut(shortcut, callbackIntent.intentSender)
            }
        } catch (ex:Exception) {
            Logger.info(LOG_TAG, "createLuckyCatShortcut error msg : ${ex.message}")
        }
    }

    @JvmStatic
    fun isShortcutExist(ctx: Context, shortcutId: String): Boolean {
        var ret = false
        try {
            // ShortcutManager exists only from API 25 (N_MR1), so older devices always get false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                val shortcutManager = ctx.getSystemService(ShortcutManager::class.java)
                if (shortcutManager != null) {
                    val shortcutList = shortcutManager.pinnedShortcuts
                    if (shortcutList != null && !shortcutList.isEmpty()) {
                        // Linear scan of the pinned shortcuts that stops at the first exact id
                        // match.
                        for (i in 0 until shortcutList.size) {
                            val item = shortcutList[i]
                            if (item.id == shortcutId) {
                                ret = true
                                break
                            }
                        }
                    }
                }
            }
        } catch (ex:Exception) {
            Logger.error(LOG_TAG, "checkShortcutExist error: ${ex.message}")
        }
        return ret
    }
}
