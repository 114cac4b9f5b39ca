/*
 * Handles a shortcut-creation broadcast by checking whether the shortcut named luckyCatShortcut
 * now exists. It relays the answer within the app through LocalBroadcastManager, as a
 * CREATE_SHORTCUT_CALLBACK intent carrying the boolean extra createShortcutResultKey.
 */
package com.bytedance.ug.sdk.luckycat.impl.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import com.tt.ug.luckycat.game.Logger
import com.tt.ug.luckycat.game.ShortcutHelper

class ShortcutReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "ShortcutReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The context!! call throws if the receiver is ever given a null context.
        val localBroadcastManager = LocalBroadcastManager
            .getInstance(context!!)
        val newIntent =
            Intent("com.bytedance.action.CREATE_SHORTCUT_CALLBACK")
        val isShortcutExist =
            ShortcutHelper.isShortcutExist(context, "luckyCatShortcut")
        // Both branches send the same action and differ only in the boolean and the log text, so
        // listeners must read the extra to learn the result.
        if (isShortcutExist) {
            newIntent.putExtra("createShortcutResultKey", true)
            localBroadcastManager.sendBroadcast(newIntent)
            Logger
                .info(TAG, "$TAG : exist")
        } else {
            newIntent.putExtra("createShortcutResultKey", false)
            localBroadcastManager.sendBroadcast(newIntent)
            Logger
                .info(TAG, "$TAG : not exist")
        }
    }
}
