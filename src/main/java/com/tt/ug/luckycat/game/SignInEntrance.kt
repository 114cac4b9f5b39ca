/*
 * An entrance view for the sign-in task that chooses its click behaviour from the SDK's reward
 * check. onViewInit sets the click listener and starts checkTaskReward. A successful check with a
 * non-empty schema stores it in signSchema. A click then opens that schema, or calls requestTask
 * when no schema is stored. A requesting flag blocks repeat clicks until the chosen call's
 * callback clears it.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel

class SignInEntrance @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): BaseEntranceView(context, attrs) {
    private lateinit var containerView : View
    private var requesting = false
    private var viewCache : HashMap<Int, View>? = null
    /**
     * Set only by a successful reward check with a non-empty schema and never reset here, so a
     * later check that returns an empty schema keeps the old value.
     */
    private var signSchema : String? = null

    override fun getLayoutId(): Int {
        return R.layout.luckcat_sign_in_entrance
    }

    override fun onViewInit(view: View) {
        containerView = findViewById(R.id.container)
        containerView.setOnClickListener(SignInClickListener())
        checkSignInReward()
    }

    private fun checkSignInReward() {
        LuckyCatSDK.checkTaskReward("sign_in", object : ICheckRewardCallback{
            override fun onSuccess(checkRewardResult: CheckRewardResult) {
                if (!TextUtils.isEmpty(checkRewardResult.schema)) {
                    signSchema = checkRewardResult.schema;
                }
            }

            // Failures are ignored, so signSchema keeps whatever value it had.
            override fun onFail(code: Int, msg: String?) {
            }
        })
    }

    override fun findCachedView(id: Int): View? {
        val cached = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cached[id] ?: findViewById<View>(id).also { cached[id] = it }
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    inner class SignInClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            if (isClickBlocked()) return
            if (requesting) return

            requesting = true
            if (!TextUtils.isEmpty(signSchema)) {
                val schemaModel = SchemaModel.Builder().setUrl(signSchema).build();
                openSchema(schemaModel) {
                    requesting = false
                    // Checks the reward again after the schema flow finishes, so signSchema can
                    // pick up a new schema before the next click.
                    checkSignInReward()
                }
            } else {
                requestTask("sign_in") {
                    requesting = false
                }
            }
            EventReporter.reportEvent("do_task_click", "task_name" to "sign_in")
        }

    }
}
