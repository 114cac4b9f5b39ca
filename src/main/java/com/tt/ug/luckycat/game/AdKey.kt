/*
 * Identifies an ad request by code id and requested width and height.
 */
package com.tt.ug.luckycat.game

data class AdKey(
        val codeId: String,
        val width: Float,
        val height: Float
)
