package com.tt.ug.luckycat.game

/**
 * Represents the next progress of the current calculation in diff-based comparisons.
 *
 * @property currentIndex The current index in the text.
 * @property offsetPercentage The percentage offset of the character width.
 * @property progress The raw progress value.
 */
data class NextProgress(val currentIndex: Int,
                        val offsetPercentage: Double,
                        val progress: Double)
