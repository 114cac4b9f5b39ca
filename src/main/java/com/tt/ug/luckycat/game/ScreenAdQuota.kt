/*
 * Keeps a daily screen ad quota in KeyValueStore. init loads the probability, the total, the
 * remaining count and the day stamp, and updateFromAdParams takes new limits from a server JSON.
 * refreshCurrentAmount refills the remaining count to the total when the local day changes, and
 * decrementCurrentAmount uses up one.
 */
package com.tt.ug.luckycat.game

import java.util.TimeZone
import org.json.JSONObject

/**
 * 屏幕广告展示配额管理
 */
object ScreenAdQuota {
    @JvmStatic
    var screenShowProbability: Long = -1L
        private set
    private const val KEY_SCREEN_SHOW_PROBABILITY = "screen_show_probability"

    private var screenTotalAmount: Long = 0L
    private const val KEY_SCREEN_TOTAL_AMOUNT = "screen_total_amount"

    private const val KEY_CURRENT_AMOUNT = "current_amount"
    private var currentAmount = 0L

    private var zeroTimeStamp = 0L
    private const val KEY_ZERO_TIME_STAMP = "zero_time_stamp"

    init {
        screenShowProbability = KeyValueStore.getDefaultInstance().getLong(KEY_SCREEN_SHOW_PROBABILITY, -1L)
        screenTotalAmount = KeyValueStore.getDefaultInstance().getLong(KEY_SCREEN_TOTAL_AMOUNT, 0)
        // A default of -1 marks that no count was ever stored; updateFromAdParams replaces it with
        // the total.
        currentAmount = KeyValueStore.getDefaultInstance().getLong(KEY_CURRENT_AMOUNT, -1)

        zeroTimeStamp = KeyValueStore.getDefaultInstance().getLong(KEY_ZERO_TIME_STAMP, 0L)
    }


    @JvmStatic
    fun refreshCurrentAmount(): Long {
        val currentTime = System.currentTimeMillis()
        val day = 24 * 60 * 60 * 1000L
        // Floors to the local day (the zone's raw offset) and gives its midnight as a UTC time, so
        // the value changes once per local day. For example, with a +8h offset it lands on 16:00
        // UTC of the previous UTC date.
        val offset = TimeZone.getDefault().rawOffset
        val dayTime = (currentTime + offset) / day * day - offset

        if (zeroTimeStamp != dayTime) {
            currentAmount = screenTotalAmount
            KeyValueStore.getDefaultInstance().putLong(KEY_CURRENT_AMOUNT, currentAmount)
            zeroTimeStamp = dayTime
            KeyValueStore.getDefaultInstance().putLong(KEY_ZERO_TIME_STAMP, zeroTimeStamp)
            return currentAmount
        }
        return currentAmount
    }


    @JvmStatic
    fun updateFromAdParams(data: JSONObject) {
        // Without ad_params the fields keep their values but are still written back below.
        data.optJSONObject("ad_params")?.let { adParams ->

            screenShowProbability = adParams.optLong(KEY_SCREEN_SHOW_PROBABILITY, -1L)
            screenTotalAmount = adParams.optLong(KEY_SCREEN_TOTAL_AMOUNT, 0)

            if (currentAmount == -1L) {
                currentAmount = screenTotalAmount
                KeyValueStore.getDefaultInstance().putLong(KEY_CURRENT_AMOUNT, currentAmount)

            }
            // Clamps the count when the total shrinks, so remaining 5 with a new total of 3 gives
            // 3; a larger total is not added until the next daily refill.
            if (currentAmount > screenTotalAmount) {
                currentAmount = screenTotalAmount

                KeyValueStore.getDefaultInstance().putLong(KEY_CURRENT_AMOUNT, currentAmount)

            }
        }

        KeyValueStore.getDefaultInstance().putLong(KEY_SCREEN_SHOW_PROBABILITY, screenShowProbability)
        KeyValueStore.getDefaultInstance().putLong(KEY_SCREEN_TOTAL_AMOUNT, screenTotalAmount)
    }

    @JvmStatic
    fun decrementCurrentAmount() {
        // Stops at 0 and leaves an unset -1 alone; the prefix decrement stores the new value.
        if(currentAmount > 0) {
            KeyValueStore.getDefaultInstance().putLong(KEY_CURRENT_AMOUNT, --currentAmount)
        }
    }

}
