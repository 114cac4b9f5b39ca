/*
 * Immutable holder of four ad fields, plus two Int constants, 0 and 1, for the custom reward type.
 */
package com.tt.ug.luckycat.game

data class ExcitationData (
        val rit: String,
        val cpm: Int,
        val customRewardType: Int,
        val rewardType: String
    ) {
    companion object {
        const val CUSTOM_REWARD_TYPE_AUTO = 0
        const val CUSTOM_REWARD_TYPE_NONAUTO = 1
    }
}
