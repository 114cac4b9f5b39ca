/*
 * Finds the largest whole-number text size at which a string's measured width fits within a given
 * pixel width. It steps down from a starting size to a floor and measures with a single shared
 * Paint. That Paint's textSize is left at the last size tried.
 */
package com.tt.ug.luckycat.game

import android.graphics.Paint

object TextFitter {

    private var paint = Paint()
    /**
     * 根据屏幕宽度，确定TextView字体的大小
     * @param initialSize:初始字体
     * @param text:Text
     * @param viewWidth：宽度
     * @param minSize：最小字体，防止因为屏幕过小或者Text太长，无限缩小字体。
     * @return 确定后的字体大小
     */
    @JvmStatic
    fun findFittingTextSize(initialSize: Int, text: String, viewWidth: Int, minSize: Int): Int {
        var fitSize = 0
        if (text.isEmpty()) {
            return fitSize;
        }

        fun fits(size: Int, availableWidth: Int): Boolean {
            paint.textSize = size.toFloat()
            val calWidth = paint.measureText(text)

            return calWidth <= availableWidth
        }

        if (fits(initialSize, viewWidth)) {
            return initialSize
        } else {
            // Steps down by one per try. For example, with initialSize 20 and minSize 12 it tries
            // 20, 19, … 12, and returns 0 if even 12 is too wide.
            for (size in initialSize downTo minSize) {
                if (fits(size, viewWidth)) {
                    return size
                }
            }
        }
        return fitSize
    }
}
