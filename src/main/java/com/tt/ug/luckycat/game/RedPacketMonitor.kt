/*
 * Builds MonitorEvent objects for red packet display and for popup, done and reward results, and
 * sends them through LuckyCatConfigManager. Each method fills a fresh string map, wraps it as the
 * category of a new event with status 0 and sends it at once. The three public result reporters
 * write the code as decimal text next to the message.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent
import com.bytedance.ug.sdk.luckycat.api.redpacket.Reason

object RedPacketMonitor {
    const val UNKNOWN_VALUE = "unknown"
    const val DEFAULT_CODE = -1

    private const val EVENT_SHOW = "native_red_packet_show"
    private const val EVENT_NOT_SHOW = "native_red_packet_not_show"
    private const val EVENT_POPUP_API_RESULT = "popup_api_result"
    private const val EVENT_RED_DONE_RESULT = "red_done_result"
    private const val EVENT_GET_REWARD_RESULT = "get_reward_result"

    @JvmStatic
    private fun reportShow(auto: Boolean) {
        val params = HashMap<String, String>()
        // The auto flag goes out as the text "1" or "0", because the category map holds only
        // strings.
        params["auto"] = if(auto) "1" else "0"
        val monitorEvent = MonitorEvent()
        monitorEvent.setServiceName(EVENT_SHOW)
        // Status is the same 0 in every event here, so events differ only by service name and
        // category.
        monitorEvent.setStatus(0)
        monitorEvent.setCategory(params)
        LuckyCatConfigManager.getInstance().sendMonitorEvent(monitorEvent)
    }

    @JvmStatic
    private fun reportNotShow(reason: Reason) {
        // Any reason other than DONE_BEFORE or NO_ACTIVITY is sent as "UNKNOWN", in capitals.
        val reasonName =
            when (reason) {
                Reason.DONE_BEFORE -> "done_before"
                Reason.NO_ACTIVITY -> "no_activity"
                else -> "UNKNOWN"
            }
        val params = HashMap<String, String>()
        params["reason"] = reasonName
        val monitorEvent = MonitorEvent()
        monitorEvent.setServiceName(EVENT_NOT_SHOW)
        monitorEvent.setStatus(0)
        monitorEvent.setCategory(params)
        LuckyCatConfigManager.getInstance().sendMonitorEvent(monitorEvent)
    }

    @JvmStatic
    fun reportPopupApiResult(code: Int, msg: String) {
        val params = HashMap<String, String>()
        params["code"] = code.toString()
        params["msg"] = msg
        val monitorEvent = MonitorEvent()
        monitorEvent.setServiceName(EVENT_POPUP_API_RESULT)
        monitorEvent.setStatus(0)
        monitorEvent.setCategory(params)
        LuckyCatConfigManager.getInstance().sendMonitorEvent(monitorEvent)
    }

    @JvmStatic
    fun reportRedDoneResult(code: Int, msg: String) {
        val params = HashMap<String, String>()
        params["code"] = code.toString()
        params["msg"] = msg
        val monitorEvent = MonitorEvent()
        monitorEvent.setServiceName(EVENT_RED_DONE_RESULT)
        monitorEvent.setStatus(0)
        monitorEvent.setCategory(params)
        LuckyCatConfigManager.getInstance().sendMonitorEvent(monitorEvent)
    }

    @JvmStatic
    fun reportGetRewardResult(code: Int, msg: String) {
        val params = HashMap<String, String>()
        params["code"] = code.toString()
        params["msg"] = msg
        val monitorEvent = MonitorEvent()
        monitorEvent.setServiceName(EVENT_GET_REWARD_RESULT)
        monitorEvent.setStatus(0)
        monitorEvent.setCategory(params)
        LuckyCatConfigManager.getInstance().sendMonitorEvent(monitorEvent)
    }
}
