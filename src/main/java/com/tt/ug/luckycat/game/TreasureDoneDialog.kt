/*
 * Adds two hooks to CommonDoneDialog, onShowPrepare and onDismissCleanup, and each sends one
 * app-log event through LuckyCatConfigManager. The dialog also reports its fixed task name.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import org.json.JSONObject

/**
 * Dialog for the treasure task. Both log hooks tag events with task_name "treasure_task", matching
 * getTaskName.
 */
class TreasureDoneDialog(context: Activity) : CommonDoneDialog(context) {

    /**
     * 上报日志
     */
    override fun onShowPrepare() {
        val configManager = LuckyCatConfigManager.getInstance()
        // A fresh params object on each call, so the two events never share or reuse a payload.
        val params = JSONObject()
        params.put("task_name", "treasure_task")
        configManager.sendAppLogEvent("inspire_ad_again_show", params)
    }

    /**
     * 上报日志
     */
    override fun onDismissCleanup() {
        val configManager = LuckyCatConfigManager.getInstance()
        val params = JSONObject()
        params.put("task_name", "treasure_task")
        // The click event is sent on every dismissal.
        configManager.sendAppLogEvent("inspire_ad_again_click", params)
    }

    override fun getTaskName(): String {
        return "treasure_task"
    }
}
