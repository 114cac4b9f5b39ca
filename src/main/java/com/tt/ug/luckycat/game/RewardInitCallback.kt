package com.tt.ug.luckycat.game

import org.json.JSONObject

/**
 * Result of the init/reward request (RewardInitRequest), called on the requesting thread.
 */
interface RewardInitCallback {
    /**
     * @param isBlock  the server's is_block
     * @param dataJson the response's data object
     */
    fun onSuccess(isBlock: Boolean, dataJson: JSONObject)

    /**
     * No usable answer: empty or illegal body, or err_no not 0.
     */
    fun onFailure()
}
