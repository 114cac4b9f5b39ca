/*
 * Callbacks for one express ad. Only a render success hands over a view to place. Failures carry a
 * code and an optional message.
 */
package com.tt.ug.luckycat.game

import android.view.View

/**
 * Receives what happens to one express ad: its rendered view, a render or load failure, the
 * user's dislike, its showing and a click.
 */
interface ExpressAdListener {
    fun onRenderSuccess(view: View)

    fun onRenderFail(code: Int, msg: String?)

    fun onLoadFail(code: Int, msg: String?)

    fun onDislike()

    fun onAdShow()

    fun onAdClicked()
}
