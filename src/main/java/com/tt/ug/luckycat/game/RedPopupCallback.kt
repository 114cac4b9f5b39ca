package com.tt.ug.luckycat.game

/**
 * 查询结果回调
 */
interface RedPopupCallback {
    /**
     * 查询结果
     */
    fun onResult(model: RedPopupModel)
}
