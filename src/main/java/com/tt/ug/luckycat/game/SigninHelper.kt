/*
 * Drives the sign-in flow in two steps. First, checkSigninStatus asks the server for the sign-in
 * state and packs it into a query-string fragment. Later, signinDonePre reads that fragment back
 * as a Uri and either grants the sign-in reward at once or first shows a RadicalSigninDialog that
 * offers an ad. Each dialog outcome ends in one of three ways: grantSigninReward, fetching sign-in
 * detail through SigninTaskCallback, or a failure sent to the caller's IGoRewardCallback. No state
 * is kept between calls; everything the second step needs travels in the fragment.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.net.Uri
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback
import org.json.JSONObject

object SigninHelper {

    const val TAG: String = "SigninHelper"

    /**
     * Runs the network task through TaskExecutor and reports back through callback. needSign is
     * the inverse of is_sign_in_completed, and schema is a fragment of key=value pairs, each
     * prefixed with '&'.
     */
    fun checkSigninStatus(callback: (needSign: Boolean, schema: String) -> Unit) {
        TaskExecutor.execute(WidgetEntryTask(object : IRequestNetworkCallback {

            override fun onSuccess(data: JSONObject) {
                // Red dot state is refreshed from the same response before any sign-in field is
                // read.
                RedDotManager.getInstance().update(data)
                val isSigned = data.optBoolean("is_sign_in_completed")

                val sb = StringBuilder()
                sb.append("&is_sign_in_completed=${isSigned}")
                val signDetail = data.optJSONObject("sign_detail")
                var isAd: Boolean

                // Ad fields are appended only when sign_detail exists, its is_ad is true and it
                // has an ad object. Otherwise the fragment holds just the sign-in flag, e.g.
                // "&is_sign_in_completed=false".
                if (signDetail != null) {
                    isAd = signDetail.optBoolean("is_ad")
                    if (isAd) {
                        val jsonAd = signDetail.optJSONObject("ad")
                        if (jsonAd != null) {
                            val amount = jsonAd.optInt("amount")
                            val rit = jsonAd.optInt("rit")
                            val adTaskKey = jsonAd.optString("ad_task_key")
                            val displayBtn = jsonAd.optString("display_btn")
                            val displayTop = jsonAd.optString("display_top")
                            val displayMiddle = jsonAd.optString("display_middle")
                            val displayBottom = jsonAd.optString("display_bottom")
                            val rewardType = jsonAd.optString("reward_type")

                            // Missing ad fields come through the opt getters as 0 or an empty
                            // string. signinDonePre later treats a rit of 0 or an empty
                            // ad_task_key as missing ad parameters.
                            sb.append("&is_ad=0")
                            sb.append("&amount=${amount}")
                            sb.append("&ad_task_key=${adTaskKey}")
                            sb.append("&rit=${rit}")
                            sb.append("&display_btn=${displayBtn}")
                            sb.append("&display_top=${displayTop}")
                            sb.append("&display_middle=${displayMiddle}")
                            sb.append("&reward_type=${rewardType}")
                            sb.append("&display_bottom=${displayBottom}")
                        }
                    }
                }

                callback(!isSigned, sb.toString())
                Logger.debug(TAG, "checkSigninStatus success $sb")
            }

            // On failure the caller is told no sign-in is needed and gets an empty schema.
            override fun onFailed(errorCode: Int, errMsg: String) {
                callback(false, "")
                Logger.debug(TAG, "checkSigninStatus onFailed $errorCode $errMsg")
            }
        }))
    }

    /**
     * Consumes the fragment built by checkSigninStatus. Any exception inside is only logged, and
     * in that case callback receives neither success nor failure.
     */
    fun signinDonePre(
        context: Context,
        schema: String,
        callback: IGoRewardCallback
    ) {
        Logger.debug(TAG, "signinDonePre start $schema")
        val uri = Uri.parse(schema)
        try {
            // Any present value other than "false" or "0" counts as signed. An already signed user
            // goes straight to the reward grant without seeing the ad dialog.
            val isSigned = uri.getBooleanQueryParameter("is_sign_in_completed", false)
            if (isSigned) {
                grantSigninReward(context, callback)
                return
            }
            val isAd = uri.getQueryParameter("is_ad")
            val ritStr = uri.getQueryParameter("rit")
            var rit = 0
            // rit stays 0 when the parameter is absent or empty. A non-numeric value makes toInt
            // throw into the catch below.
            if (!uri.getQueryParameter("rit").isNullOrEmpty() && ritStr != null) {
                rit = ritStr.toInt()
            }
            val adTaskKey = uri.getQueryParameter("ad_task_key")
            // Example: rit=0 or an empty ad_task_key makes this true, so the reward is granted
            // without showing the dialog.
            val missingAdParams = isAd.isNullOrEmpty() || rit == 0 || adTaskKey.isNullOrEmpty()
            if (!missingAdParams) {
                showRadicalDialog(
                    context, RadicalSigninModel(
                        rit,
                        adTaskKey ?: "",
                        uri.getQueryParameter("amount") ?: "",
                        uri.getQueryParameter("display_btn") ?: "",
                        uri.getQueryParameter("display_top") ?: "",
                        uri.getQueryParameter("display_middle") ?: "",
                        uri.getQueryParameter("reward_type") ?: "",
                        uri.getQueryParameter("display_bottom") ?: ""
                    ), callback
                )
            } else {
                grantSigninReward(context, callback)
            }
        } catch (e: Exception) {
            Logger.error(e.message)
        }
    }

    /**
     * Maps each dialog outcome to a next step. A failed or skipped ad and an unrewarded close
     * still grant the sign-in reward. A plain close fails the caller with code -1. A rewarded
     * close fetches sign-in detail instead.
     */
    private fun showRadicalDialog(
        context: Context,
        model: RadicalSigninModel,
        callback: IGoRewardCallback
    ) {
        val radicalSigninDialog = RadicalSigninDialog(context)
        radicalSigninDialog.show(model, object : RadicalSigninCallback {
            override fun onRewardFail() {
                //continue signin
                grantSigninReward(context, callback)
                Logger.debug(TAG, "RadicalSigninDialog onRewardFail")
            }

            override fun onSkip() {
                //continue signin
                grantSigninReward(context, callback)
                Logger.debug(TAG, "RadicalSigninDialog onSkip")
            }

            override fun onClose() {
                // callback fail
                callback.onFail(-1, "radical dialog close")
                Logger.debug(TAG, "RadicalSigninDialog onClose")
            }

            // A granted reward fetches sign-in detail through SigninTaskCallback instead of
            // granting directly.
            override fun onRewardClose(rewarded: Boolean) {
                if (rewarded) {
                    openRewardTaskFlow(context, callback)
                } else {
                    grantSigninReward(context, callback)
                }
                Logger.debug(TAG, "RadicalSigninDialog onRewardClose $rewarded")
            }

        })
    }

    /**
     * The detail response is handled by SigninTaskCallback, which finishes with the same dialog
     * handling as grantSigninReward's success path.
     */
    private fun openRewardTaskFlow(context: Context, callback: IGoRewardCallback) {
        SigninRepository.fetchSignInDetail(SigninTaskCallback(context, callback))
    }

    /**
     * The task_done_request event is reported before signing in, whatever the outcome turns out to
     * be.
     */
    private fun grantSigninReward(context: Context, callback: IGoRewardCallback) {
        EventReporter.reportEvent("task_done_request", "task_name" to "sign_in",
            "enter_from" to "go_reward")
        SignInManager.signIn(object : LoadCallback<SigninModel> {

            override fun onSuccess(model: SigninModel) {
                val signinDoneDialog = SigninDoneDialog(context)
                // do_task_done is sent only when rewardNo is 0.
                if (model.rewardNo == 0) {
                    LuckyCatConfigManager.getInstance().sendAppLogEvent(
                        "do_task_done",
                        JSONObject().apply {
                            put("task_name", "sign_in")
                            put("source", "client")
                        }
                    )
                }
                // The dialog is handed to the caller before bindModel fills it from the model.
                callback.onSuccess(null, signinDoneDialog)
                signinDoneDialog.bindModel(model)
            }

            // Failures go to the caller with the original code and message, and a do_task_fail
            // event then records the code.
            override fun onLoadFailed(code: Int, message: String?) {
                callback.onFail(code, message)
                EventReporter.reportEvent(
                    "do_task_fail",
                    "task_name" to "sign_in",
                    "code" to code
                )
            }
        })
    }
}
