package com.tt.ug.luckycat.game

/**
 * Decides how a rolling text changes from one text to another: which characters each column
 * rolls through ([align]) and how far a column has rolled at a given animation progress
 * ([computeNextProgress]). Characters that are not in an order set simply swap.
 *
 * Each order set starts with '\u0000', which stands for "no character" in a column that is added
 * or removed.
 */
interface DiffEngine {

    /**
     * Prepares the alignment of [source] and [target] into columns of the same count. It is called
     * once per change, before [align] is called for each column.
     */
    fun alignSequences(source: CharSequence, target: CharSequence, orderSets: List<LinkedHashSet<Char>>)

    /**
     * The characters column [index] passes through, from its old to its new character, and the
     * way it moves.
     */
    fun align(
        source: CharSequence,
        target: CharSequence,
        index: Int,
        orderSets: List<LinkedHashSet<Char>>
    ): Pair<List<Char>, DiffResult>

    /**
     * Forgets the alignment prepared by [alignSequences].
     */
    fun clear()

    /**
     * Where column [index] stands at the animation progress of [previousProgress]: the index in
     * its character list of the character leaving, and how far (0..1) the next one has come in.
     * [actualIndex] is the column's position in the text.
     */
    fun computeNextProgress(
        previousProgress: PreviousProgress,
        index: Int,
        columns: List<List<Char>>,
        actualIndex: Int
    ): NextProgress
}
