/*
 * Collects start, attach and ready times for one page opening and sends a pair of open-page
 * events, once, when all three are positive. Both events carry page_status and every key from the
 * caller's common params; the finish event also carries duration.
 */
package com.tt.ug.luckycat.game

import org.json.JSONObject

class PageOpenTracker {
    var startTime: Long = 0
    var readyTime: Long = 0
    var attachTime: Long = 0
    var usingCache: Boolean = false
    private var reported: Boolean = false

    fun reportOpen(commonParams: JSONObject) {
        if (reported || attachTime <= 0 || startTime <= 0 || readyTime <= 0) {
            return
        }

        // 0: fresh page, 1: cached page that became ready after attach, 2: cached page already ready
        val pageStatus = when {
            !usingCache -> 0
            readyTime > attachTime -> 1
            else -> 2
        }
        // For example, start 1000, attach 1200 and ready 1500 give max(-200, 300) = 300.
        val duration = maxOf(startTime - attachTime, readyTime - attachTime)

        LuckyCatConfigManager.getInstance().sendAppLogEvent("luckycat_open_page_start", JSONObject().apply {
            put("page_status", pageStatus)
            for (key in commonParams.keys()) {
                put(key, commonParams[key])
            }
        })
        LuckyCatConfigManager.getInstance().sendAppLogEvent("luckycat_open_page_finish", JSONObject().apply {
            put("page_status", pageStatus)
            put("duration", duration)
            for (key in commonParams.keys()) {
                put(key, commonParams[key])
            }
        })

        // Set only after both events are sent, so later calls return at the first check.
        reported = true
    }
}
