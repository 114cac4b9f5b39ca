/*
 * A cancelable dialog that sits at the bottom of the screen and is tied to its owning activity.
 * After it is shown, show() makes the window full width and as tall as its content.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.WindowManager
import com.bytedance.ug.luckycat_pangle_sdk.R

open class BottomSheet(context: Activity) : Dialog(context, R.style.BottomDialogStyle) {

    companion object {
        const val TAG = "LuckycatBottomSheetDialog"
    }

    init {
        this.window?.setGravity(Gravity.BOTTOM)
        this.setCanceledOnTouchOutside(true)
        this.setCancelable(true)
        ownerActivity = context
    }

    /**
     * The layout params are read, changed and written back only after super.show(). Assigning
     * window.attributes again is what makes the window apply the new gravity, width and height.
     * The decor view's padding is cleared so that MATCH_PARENT reaches both screen edges.
     */
    override fun show() {
        super.show()
        window?.attributes?.let {
            val wlp = it
            wlp.gravity = Gravity.BOTTOM
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window?.decorView?.setPadding(0, 0, 0, 0)
            window?.attributes = wlp
        }
    }
}
