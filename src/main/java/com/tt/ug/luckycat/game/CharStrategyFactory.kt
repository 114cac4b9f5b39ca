/*
 * Gives the rolling text one strategy, OrderedRollStrategy, which turns a change from a source
 * string to a target string into one column of characters for each position. alignSequences
 * right-aligns both strings. align is called per column index: it realigns only when the strings
 * change, then picks the characters the column passes through and a direction. computeNextProgress
 * maps the animation's progress onto one column, giving the visible character and its fractional
 * offset. clear drops the cached strings so the next align starts fresh.
 */
package com.tt.ug.luckycat.game

import kotlin.math.floor

/**
 * Makes the [DiffEngine]s of the rolling text.
 */
object CharStrategyFactory {

    /**
     * A strategy that aligns the texts to the right (like numbers) and rolls each column through
     * the order set holding both its characters. [factor] is the column speed: 1.0 makes every
     * column reach its new character exactly when the animation ends, 2.0 halfway through.
     */
    fun create(factor: Double): DiffEngine {
        return OrderedRollStrategy(factor)
    }

    fun defaultStrategy(): DiffEngine {
        return create(1.0)
    }

    private class OrderedRollStrategy(private val factor: Double) : DiffEngine {
        private var source: CharSequence? = null
        private var target: CharSequence? = null
        private var alignedSource: CharArray = CharArray(0)
        private var alignedTarget: CharArray = CharArray(0)

        override fun alignSequences(
            source: CharSequence,
            target: CharSequence,
            orderSets: List<LinkedHashSet<Char>>
        ) {
            // Example: "9" to "10" gives length 2, so the source becomes [EMPTY,'9'] and the
            // target ['1','0'].
            val length = maxOf(source.length, target.length)
            this.source = source
            this.target = target
            alignedSource = padStart(source, length)
            alignedTarget = padStart(target, length)
        }

        override fun align(
            source: CharSequence,
            target: CharSequence,
            index: Int,
            orderSets: List<LinkedHashSet<Char>>
        ): Pair<List<Char>, DiffResult> {
            // The cache is compared by text, so a new CharSequence object with the same characters
            // reuses the aligned arrays.
            if (source.toString() != this.source?.toString() || target.toString() != this.target?.toString()) {
                alignSequences(source, target, orderSets)
            }
            val from = alignedSource.getOrElse(index) { EMPTY }
            val to = alignedTarget.getOrElse(index) { EMPTY }
            // An unchanged column is a single character and does not move.
            if (from == to) {
                return Pair(listOf(to), DiffResult.SCROLL_UP)
            }
            for (orderSet in orderSets) {
                val order = orderSet.toList()
                val fromIndex = order.indexOf(from)
                val toIndex = order.indexOf(to)
                if (fromIndex < 0 || toIndex < 0) {
                    continue
                }
                // Example with the order "0123456789": '3' to '7' gives [3,4,5,6,7] scrolling up.
                // '7' to '3' gives [3..7] reversed, [7,6,5,4,3], scrolling down.
                return if (fromIndex < toIndex) {
                    Pair(order.subList(fromIndex, toIndex + 1), DiffResult.SCROLL_UP)
                } else {
                    Pair(order.subList(toIndex, fromIndex + 1).reversed(), DiffResult.SCROLL_DOWN)
                }
            }
            // When no order set holds both characters, the column jumps straight from one to the
            // other. This includes padded EMPTY positions, unless a set contains EMPTY.
            return Pair(listOf(from, to), DiffResult.SCROLL_UP)
        }

        override fun clear() {
            source = null
            target = null
            alignedSource = CharArray(0)
            alignedTarget = CharArray(0)
        }

        override fun computeNextProgress(
            previousProgress: PreviousProgress,
            index: Int,
            columns: List<List<Char>>,
            actualIndex: Int
        ): NextProgress {
            val column = columns.getOrElse(index) { emptyList() }
            // Example: factor 2.0 and progress 0.3 give 0.6; with 0.6 as input the result is
            // capped at 1.0, so the column stops early and waits.
            val progress = (previousProgress.progress * factor).coerceIn(0.0, 1.0)
            if (column.size <= 1) {
                return NextProgress(0, 0.0, progress)
            }
            // Example: a 5-character column at progress 0.6 gives position 2.4, showing character
            // 2 with 0.4 of the way to character 3.
            val position = progress * (column.size - 1)
            val current = floor(position).toInt().coerceAtMost(column.size - 1)
            return NextProgress(current, position - current, progress)
        }

        /**
         * Example: "42" padded to 4 gives [EMPTY,EMPTY,'4','2']. length is never below text.length
         * here, so offset is never negative.
         */
        private fun padStart(text: CharSequence, length: Int): CharArray {
            val chars = CharArray(length) { EMPTY }
            val offset = length - text.length
            for (i in text.indices) {
                chars[offset + i] = text[i]
            }
            return chars
        }
    }

    /**
     * The NUL character marks padded positions and also any index beyond the aligned arrays.
     */
    private const val EMPTY = 0.toChar()
}
