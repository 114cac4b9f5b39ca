/*
 * Carries one reward result; the companion defines resultCode values 1 through 7, and hitCache is
 * false unless given.
 */
package com.bytedance.ug.sdk.luckycat.api.callback

data class RewardData(
    val resultCode: Int,
    val isAwardAgain: Boolean,
    //本次成功是否通过缓存命中，如果是则为true
    val hitCache: Boolean = false,
) {
    /**
     * Codes run consecutively from load success through close.
     */
    companion object {
        const val RESULT_CODE_LOAD_SUCCESS = 1
        const val RESULT_CODE_VERITY_SUCCESS = 2
        const val RESULT_CODE_SHOW = 3
        const val RESULT_CODE_CLICK = 4
        const val RESULT_CODE_COMPLETE = 5
        const val RESULT_CODE_SKIP = 6
        const val RESULT_CODE_CLOSE = 7
    }
}
