package com.tt.ug.luckycat.game

/**
 * Represents the previous progress of the current calculation in diff-based comparisons.
 *
 * @property currentIndex The current index in the text.
 * @property offsetPercentage The percentage offset of the character width.
 * @property progress The raw progress value.
 * @property currentChar The current character being processed.
 * @property currentWidth The width of the current character.
 */
data class PreviousProgress(val currentIndex: Int = 0,
                            val offsetPercentage: Double = 0.0,
                            val progress: Double,
                            val currentChar: Char = 0.toChar(),
                            val currentWidth: Float = 0f)
