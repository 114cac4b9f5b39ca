/*
 * Reports each step of the red packet flow as an app log event sent through LuckyCatConfigManager,
 * from start through popup, opening, result and withdrawal to the end. Apart from reportStart,
 * each report reads the shared RedManager.mRedPacketEvent at call time and sends its JSON, so the
 * event must be set before these calls if they are to carry any context. The click, withdraw-end
 * and end reports first put their own field, then copy every key of the event JSON on top of it.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.redpacket.EndStatus
import com.bytedance.ug.sdk.luckycat.api.redpacket.RedManager
import org.json.JSONObject

/**
 * 红包流程的踩点工具
 */
object RedPacketTracker {
    /**
     * 打开红包流程
     */
    fun reportStart(enterFrom: String) {
        // Only report that does not read RedManager.mRedPacketEvent; its payload holds just
        // enter_from.
        LuckyCatConfigManager.getInstance().sendAppLogEvent("red_packet_start", JSONObject().apply {
            put("enter_from", enterFrom)
        })
    }

    /**
     * 弹出弹窗结果
     */
    fun reportPopupResult() {
        // When mRedPacketEvent is null, the ?. chain passes null as the payload; the event name is
        // still handed to sendAppLogEvent rather than skipped.
        LuckyCatConfigManager.getInstance()
            .sendAppLogEvent("red_packet_popup_result", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 展示弹窗
     */
    fun reportShow() {
        LuckyCatConfigManager.getInstance()
            .sendAppLogEvent("red_packet_show", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 点击拆开红包
     */
    fun reportClickOpen() {
        LuckyCatConfigManager.getInstance()
            .sendAppLogEvent("red_packet_click_open", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 关闭红包弹窗
     */
    fun reportClose() {
        LuckyCatConfigManager.getInstance()
            .sendAppLogEvent("red_packet_close", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 红包完成结果
     */
    fun reportDoneResult() {
        LuckyCatConfigManager.getInstance()
            .sendAppLogEvent("red_packet_done_result", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 完成结果弹窗展示
     */
    fun reportDoneShow() {
        LuckyCatConfigManager.getInstance()
            .sendAppLogEvent("red_packet_done_show", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 关闭完成结果弹窗
     */
    fun reportDoneClose() {
        LuckyCatConfigManager.getInstance()
            .sendAppLogEvent("red_packet_done_close", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 提现弹窗展示
     */
    fun reportWithdrawShow() {
        LuckyCatConfigManager.getInstance()
            .sendAppLogEvent("red_packet_withdraw_show", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 关闭提现弹窗
     */
    fun reportWithdrawClose() {
        LuckyCatConfigManager.getInstance()
            .sendAppLogEvent("red_packet_withdraw_close", RedManager.mRedPacketEvent?.toJson())
    }

    /**
     * 完成结果弹窗点击
     */
    fun reportDoneClick(action: String) {
        // Starts from the click action, then merges the event's fields into the same object.
        val jsonObject = JSONObject()
        jsonObject.put("action", action)
        // With no event set, only action is sent.
        if (RedManager.mRedPacketEvent != null) {
            val keys = RedManager.mRedPacketEvent?.toJson()?.keys()
            keys?.let {
                while (it.hasNext()) {
                    val key = it.next()
                    // toJson() is called again for each key, so each value comes from a fresh
                    // serialization of the event; a key named action in the event JSON replaces
                    // the action put above, e.g. action "withdraw" with event JSON {"amount":8}
                    // gives {"action":"withdraw","amount":8}.
                    jsonObject.put(key, RedManager.mRedPacketEvent?.toJson()?.get(key))
                }
            }
        }

        LuckyCatConfigManager.getInstance().sendAppLogEvent("red_packet_done_click", jsonObject)
    }

    /**
     * 开始自动提现
     */
    fun reportAutoWithdrawStart() {
        LuckyCatConfigManager.getInstance().sendAppLogEvent(
            "red_packet_auto_withdraw_start",
            RedManager.mRedPacketEvent?.toJson()
        )
    }

    /**
     * 自动提现结束
     */
    fun reportAutoWithdrawEnd(endStatus: WithdrawManager.WithdrawResult) {
        val jsonObject = JSONObject()
        // Logged as the enum constant's name string, not its ordinal.
        jsonObject.put("end_status", endStatus.name)
        if (RedManager.mRedPacketEvent != null) {
            val keys = RedManager.mRedPacketEvent?.toJson()?.keys()
            keys?.let {
                while (it.hasNext()) {
                    val key = it.next()
                    // Same merge as reportDoneClick; an end_status key in the event JSON would
                    // overwrite the result put above.
                    jsonObject.put(key, RedManager.mRedPacketEvent?.toJson()?.get(key))
                }
            }
        }

        // Sent even when no event is set, then carrying only end_status.
        LuckyCatConfigManager.getInstance().sendAppLogEvent("red_packet_auto_withdraw_end", jsonObject)
    }

    /**
     * 提现开始
     */
    fun reportWithdrawStart() {
        LuckyCatConfigManager.getInstance().sendAppLogEvent(
            "red_packet_withdraw_start",
            RedManager.mRedPacketEvent?.toJson()
        )
    }

    /**
     * 提现结束
     */
    fun reportWithdrawEnd(endStatus: WithdrawManager.WithdrawResult) {
        val jsonObject = JSONObject()
        // Same payload shape as reportAutoWithdrawEnd, differing only in the event name sent.
        jsonObject.put("end_status", endStatus.name)
        if (RedManager.mRedPacketEvent != null) {
            val keys = RedManager.mRedPacketEvent?.toJson()?.keys()
            keys?.let {
                while (it.hasNext()) {
                    val key = it.next()
                    jsonObject.put(key, RedManager.mRedPacketEvent?.toJson()?.get(key))
                }
            }
        }

        LuckyCatConfigManager.getInstance().sendAppLogEvent("red_packet_withdraw_end", jsonObject)
    }

    /**
     * 红包流程结束
     */
    fun reportEnd(endStatus: EndStatus) {
        // Takes the SDK's EndStatus, unlike the withdraw reports, which take
        // WithdrawManager.WithdrawResult; the payload merge is the same.
        val jsonObject = JSONObject()
        jsonObject.put("end_status", endStatus.name)
        if (RedManager.mRedPacketEvent != null) {
            val keys = RedManager.mRedPacketEvent?.toJson()?.keys()
            keys?.let {
                while (it.hasNext()) {
                    val key = it.next()
                    jsonObject.put(key, RedManager.mRedPacketEvent?.toJson()?.get(key))
                }
            }
        }

        // Always sent, with end_status alone when mRedPacketEvent is null.
        LuckyCatConfigManager.getInstance().sendAppLogEvent("red_packet_end", jsonObject)
    }
}
