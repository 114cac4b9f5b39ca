/*
 * Sign-in reward state: reward number, per-day rewards, today's position, plus ad and display
 * settings; only rewardNo is required, the rest default empty.
 */
package com.tt.ug.luckycat.game

data class SigninModel(
        val rewardNo: Int,
        val dayList: List<DayReward> = emptyList(),
        val today: Int = 0,
        val showAd: Boolean = false,
        val adAmount: Int = 0,
        val adRit: Int = 0,
        val adTaskKey: String = "",
        val displayBtn: String = "",
        val displayTag: String = "",
        val displayTitleFirst: String = "",
        val displayTitleSecond: String = "")
