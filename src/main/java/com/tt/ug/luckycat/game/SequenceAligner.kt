package com.tt.ug.luckycat.game

/**
 * A class for aligning sequences of characters using a specific diff algorithm.
 * The alignment is based on ordered lists of characters and a specified diff engine.
 */
class SequenceAligner {
    /**
     * Every call passes the order sets to whichever engine is set at that moment.
     */
    var engine: DiffEngine = CharStrategyFactory.defaultStrategy()
    private val orderSets = mutableListOf<LinkedHashSet<Char>>()

    /**
     * Adds an ordered list of characters for alignment.
     * The stored set starts with '\0', followed by the characters of [orderList].
     *
     * @param orderList An iterable collection of characters to be added to the order list.
     */
    fun addOrderList(orderList: Iterable<Char>) {
        // 首字符为\0
        val charList = mutableListOf<Char>()
        // '\0' always comes first. LinkedHashSet keeps first occurrences in order, so "aab"
        // becomes [\0, a, b].
        charList.add(0.toChar())
        charList.addAll(orderList)
        val orderSet = LinkedHashSet(charList)
        // Sets only accumulate; nothing here removes them.
        orderSets.add(orderSet)
    }

    /**
     * 对齐方法
     * @param sourceText 输入文本
     * @param targetText 目标文本
     * @param selectIndex 选择索引
     * @return 对齐结果和差异结果
     */
    fun align(sourceText: CharSequence, targetText: CharSequence, selectIndex: Int): Pair<List<Char>, DiffResult> {
        return engine.align(sourceText, targetText, selectIndex, orderSets)
    }

    /**
     * Aligns two sequences (sourceText and targetText) using the current diff engine.
     * The result is not returned.
     *
     * @param sourceText The source sequence to be aligned.
     * @param targetText The target sequence to be aligned.
     */
    fun alignSequences(sourceText: CharSequence, targetText: CharSequence) {
        engine.alignSequences(sourceText, targetText, orderSets)
    }

    /**
     * Resets the diff engine state.
     */
    fun reset() {
        // Only the engine is cleared; order lists added earlier are kept.
        engine.clear() // 清理引擎状态
    }

    /**
     * Computes the next progress state.
     *
     * @param previousProgress The previous progress state.
     * @param selectedIndex The selected index.
     * @param columns The character columns.
     * @param actualIndex The actual index of the character being processed in the sequence.
     * @return A [NextProgress] object representing the updated progress state.
     */
    fun computeNextProgress(previousProgress: PreviousProgress, selectedIndex: Int, columns: List<List<Char>>, actualIndex: Int): NextProgress {
        return engine.computeNextProgress(previousProgress, selectedIndex, columns, actualIndex)
    }

}
