/*
 * Finishes the sign-in flow once sign-in detail arrives, either giving the caller a
 * SigninDoneDialog or passing on the error.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import org.json.JSONObject

class SigninTaskCallback(private val context: Context, private val callback: IGoRewardCallback) :
    LoadCallback<SigninModel> {
    override fun onSuccess(model: SigninModel) {
        val signinDoneDialog = SigninDoneDialog(context)
        // Matches grantSigninReward's success path: do_task_done goes out only for rewardNo 0,
        // then the caller gets the dialog before it is bound.
        if (model.rewardNo == 0) {
            LuckyCatConfigManager.getInstance().sendAppLogEvent(
                "do_task_done",
                JSONObject().apply {
                    put("task_name", "sign_in")
                    put("source", "client")
                }
            )
        }
        callback.onSuccess(null, signinDoneDialog)
        signinDoneDialog.bindModel(model)
    }

    /**
     * Unlike grantSigninReward, no do_task_fail event is reported here.
     */
    override fun onLoadFailed(code: Int, message: String?) {
        callback.onFail(code, message)
    }
}
