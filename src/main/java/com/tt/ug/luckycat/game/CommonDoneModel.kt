/*
 * Holds one parcelable result of a task-done request, filled positionally by its callers.
 * Read-only aliases give the same fields the names the dialogs and the report use. Top-level
 * helpers decide from the withdraw fields whether a withdraw is offered.
 */
package com.tt.ug.luckycat.game

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Result of a task-done request (red packet, treasure chest), shown by the done dialogs and passed
 * between screens as the intent extra "model".
 *
 * The parameter order is the order of the positional constructor calls in RewardTaskApi (all 17)
 * and TreasureTaskClient (the first 12). Amounts are in fen, except [amount], which is the ad's
 * coin amount.
 */
@Parcelize
data class CommonDoneModel(
    /**
     * reward_no, or err_no when the request failed; 0 means the reward was granted.
     */
    val code: Int = 0,
    val msg: String = "",
    val rewardType: String = "",
    val rewardAmount: Int = 0,
    /**
     * is_ad: the server offers a rewarded video for more.
     */
    val isAd: Boolean = false,
    /**
     * ad.amount in coins; 100 when the response has no ad object.
     */
    val amount: Int = 100,
    val adRit: Int = 0,
    /**
     * ad.ad_task_key, the task claimed after the rewarded video.
     */
    val taskKey: String = "",
    /**
     * ad.display_btn, replaced by withdraw.display_title when the server sends one.
     */
    val buttonText: String = "",
    val tagText: String = "",
    val title: String = "",
    val highlightText: String = "",
    /**
     * btm.display_btn and btm.schema: the link under the dialog.
     */
    val bottomButtonText: String = "",
    val schema: String = "",
    /**
     * withdraw.display_btn, the label of the withdraw button.
     */
    val withdrawButtonText: String = "",
    /**
     * take_cash.task_key and take_cash.cash_amount: what a withdraw takes out.
     */
    val withdrawKey: String = "",
    val withdrawAmount: Int = 0,
    /**
     * Non-zero shows the fixed title on the red packet done dialog.
     */
    val titleType: Int = 0
) : Parcelable {

    // The dialogs and the report read the same fields under their own names.

    val status: Int get() = code

    /**
     * Every alias is a getter over one stored field, so aliases cannot disagree with each other.
     * They are not constructor parameters, so they are not parcelled on their own.
     */
    val errNo: Int get() = code

    val moneyAmount: Int get() = rewardAmount

    val canWatchAd: Boolean get() = isAd

    val adEnabled: Boolean get() = isAd

    /**
     * isAd backs four aliases; changing isAd changes all of them.
     */
    val hasRewardVideo: Boolean get() = isAd

    val inspireEnabled: Boolean get() = isAd

    /**
     * Reads 100 when the response had no ad object, through amount's default.
     */
    val adAmount: Int get() = amount

    val adKey: String get() = taskKey

    val subtitle: String get() = buttonText

    val titlePrefix: String get() = title

    val titleHighlight: String get() = highlightText

    val withdrawTaskKey: String get() = withdrawKey
}

/**
 * The reward was granted and the server offers a withdraw of it.
 */
fun isRewardSuccess(model: CommonDoneModel): Boolean {
    // Needs both a granted reward (code 0) and a withdraw offer. A granted reward with no withdraw
    // fields gives false.
    return model.code == 0 && model.isWithdrawable()
}

/**
 * The server gave a withdraw task key and a positive cash amount.
 */
fun CommonDoneModel.isWithdrawable(): Boolean {
    // Example: withdrawKey "k" with withdrawAmount 0 gives false, and an empty key with 50 also
    // gives false.
    return withdrawKey.isNotEmpty() && withdrawAmount > 0
}

/**
 * The same check as isWithdrawable; unlike isRewardSuccess, it does not read code.
 */
fun isWithdrawDone(model: CommonDoneModel): Boolean {
    return model.isWithdrawable()
}

/**
 * A public extension on every Boolean in code that imports it: true becomes 1 and false becomes 0.
 */
fun Boolean.toInt(): Int {
    return if (this) 1 else 0
}
