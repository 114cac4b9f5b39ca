/*
 * Holds one integer reward amount given for a day.
 */
package com.tt.ug.luckycat.game

data class DayReward(val rewardAmount: Int)
