/*
 * Sends one app-log event per step of the WeChat withdrawal flow through LuckyCatConfigManager.
 * Each method builds a fresh JSONObject whose "enter_from" field holds the EnterFrom enum name.
 * Some methods add a result code or message before sending the object under a fixed event name.
 */
package com.tt.ug.luckycat.game

import com.tt.ug.luckycat.game.WithdrawManager.EnterFrom
import org.json.JSONObject

object WithdrawAnalytics {
    @JvmStatic
    fun reportWithdrawTryStart(enterFrom: EnterFrom) {
        JSONObject().apply {
            put("enter_from", enterFrom.name)
        }.let {
            LuckyCatConfigManager.getInstance().sendAppLogEvent("withdraw_wx_try_start", it)
        }
    }

    @JvmStatic
    fun reportWithdrawStart(enterFrom: EnterFrom) {
        JSONObject().apply {
            put("enter_from", enterFrom.name)
        }.let {
            LuckyCatConfigManager.getInstance().sendAppLogEvent("withdraw_wx_start", it)
        }
    }

    @JvmStatic
    fun reportWxAuthResult(enterFrom: EnterFrom, success: Boolean, reason: String) {
        JSONObject().apply {
            put("enter_from", enterFrom.name)
            // The success flag is flattened to 1 or 0. The free-text reason goes to "msg", for
            // example "wx_not_installed", "access_token_valid", "auth_fail" or "timeout".
            put("code", if (success) 1 else 0)
            put("msg", reason)
        }.let {
            LuckyCatConfigManager.getInstance().sendAppLogEvent("withdraw_wx_auth_result", it)
        }
    }

    @JvmStatic
    fun reportWithdrawResult(enterFrom: EnterFrom, code: Int) {
        JSONObject().apply {
            put("enter_from", enterFrom.name)
            // A code of 0 means success; on failure the withdraw API's own error code is passed
            // through unchanged.
            put("code", code)
        }.let {
            LuckyCatConfigManager.getInstance().sendAppLogEvent("withdraw_wx_result", it)
        }
    }
}
