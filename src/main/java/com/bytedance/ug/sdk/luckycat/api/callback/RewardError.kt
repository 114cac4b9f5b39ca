/*
 * Reward error codes: 80000 to 80003 are consecutive, while ERROR_UNKNOWN stands apart at 90004.
 */
package com.bytedance.ug.sdk.luckycat.api.callback

object RewardError {

    const val ERROR_CODE_LOAD_FAIL = 80000
    const val ERROR_CODE_VIDEO_FAIL = 80001
    const val ERROR_CODE_ALREADY_LOADING = 80002
    const val ERROR_DOUBLE_CLICK = 80003
    const val ERROR_UNKNOWN = 90004
}
