/*
 * Collects the results of one withdraw flow through setters and flattens them into a JSONObject.
 * Any setter may be skipped: an absent popup or done model turns each of its numeric fields into
 * -1 and its keys into empty strings, and the two flags default to false. toJson reads the state
 * at call time, so the setters must run before it.
 */
package com.tt.ug.luckycat.game

import org.json.JSONObject

class WithdrawReport(private val enterFrom: EnterFrom) {
    private var popupResult: RedPopupModel? = null
    private var doneResult: CommonDoneModel? = null
    private var autoWithdrawSuccess: Boolean = false
    private var autoWithdraw: Boolean = false

    fun setPopupResult(result: RedPopupModel?) {
        popupResult = result
    }

    fun setDoneResult(doneModel: CommonDoneModel?) {
        doneResult = doneModel
    }

    fun setAutoWithdrawSuccess(success: Boolean) {
        autoWithdrawSuccess = success
    }

    fun setAutoWithdraw(withdraw: Boolean) {
        autoWithdraw = withdraw
    }

    fun toJson(): JSONObject {
        val params = JSONObject()

        params.put("enter_from", enterFrom.name)
        // -1 stands in for every numeric field when no popup model was set.
        params.put("popup_err_no", popupResult?.errNo ?: -1)
        params.put("popup_is_pop", popupResult?.pop ?: -1)
        params.put("popup_amount", popupResult?.amount ?: -1)
        params.put("done_err_no", doneResult?.errNo ?: -1)
        params.put("done_reward_amount", doneResult?.rewardAmount ?: -1)
        // Booleans are written through toInt, while an absent model gives -1, which keeps "no
        // model" apart from a false result.
        params.put("done_withdraw", doneResult?.let { isWithdrawDone(it).toInt() } ?: -1)
        params.put("done_withdraw_amount", doneResult?.withdrawAmount ?: -1)
        params.put("done_withdraw_key", doneResult?.withdrawKey ?: "")
        // All four conditions must hold: inspire enabled, a non-empty ad key, a nonzero ad rit and
        // a positive ad amount. For example, adAmount 0 makes the value false even when a key and
        // rit are present.
        params.put("done_ad", doneResult?.let { (it.inspireEnabled && !it.adKey.isNullOrEmpty() && it.adRit != 0 && it.adAmount > 0).toInt() } ?: -1)
        params.put("done_ad_key", doneResult?.adKey ?: "")
        params.put("done_ad_rit", doneResult?.adRit ?: -1)
        params.put("auto_withdraw", autoWithdraw.toInt())
        // Unlike the other flags, this one is put as a raw Boolean, read from FeatureSwitch when
        // toJson runs.
        params.put("auto_withdraw_setting", FeatureSwitch.isRedpacketAutoWithdrawEnabled())
        params.put("auto_withdraw_success", autoWithdrawSuccess.toInt())
        return params
    }
}
