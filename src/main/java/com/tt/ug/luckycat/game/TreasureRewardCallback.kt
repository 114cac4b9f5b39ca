/*
 * Receives the result of opening a treasure, once, either as a reward or as an error.
 */
package com.tt.ug.luckycat.game

interface TreasureRewardCallback {

    /**
     * 宝箱奖励发放成功
     */
    fun onSuccess(treasureDetail: TreasureDetail, model: CommonDoneModel)

    /**
     * 开宝箱领取奖励失败
     */
    fun onFailure(code: Int, tips: String)

}
