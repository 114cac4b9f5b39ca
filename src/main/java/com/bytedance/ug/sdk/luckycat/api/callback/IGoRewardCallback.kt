/*
 * Reward flow callback whose four hooks all have empty bodies, so subclasses override only the
 * ones they need.
 */
package com.bytedance.ug.sdk.luckycat.api.callback

import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import org.json.JSONObject

abstract class IGoRewardCallback {

    open fun onSuccess(extra: JSONObject?, exposeView: IExposeView?) {

    }

    open fun onFail(code: Int, msg: String?) {
    }

    open fun onRewardEvent(event: Int) {

    }

    /**
     * The default body never invokes callback.
     */
    open fun provideExpectReward(
        context: Map<String, Any>,
        callback: ITaskExtraCallback
    ) {
    }
}
