package com.tt.ug.luckycat.game

import android.content.Context

/**
 * Screen sizes for the ad slots, which take their express view size in dp.
 */
object AdSizeHelper {

    /**
     * Screen width in pixels.
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun px2dp(context: Context, px: Int): Float {
        val density = context.resources.displayMetrics.density
        return if (density > 0f) px / density else px.toFloat()
    }
}
