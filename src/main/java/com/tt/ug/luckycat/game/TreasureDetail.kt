/*
 * Holds the current and next times parsed from a treasure reply.
 */
package com.tt.ug.luckycat.game

data class TreasureDetail constructor(
        val curTime: Long,
        val nextTime: Long)
