/*
 * Holds gold and rmb reward amounts alongside separate display values.
 */
package com.bytedance.ug.sdk.luckycat.api.callback

data class CurrentRewardData(val gold: Int, val rmb: Int, val displayGold:Int, val displayRmb: Int)
