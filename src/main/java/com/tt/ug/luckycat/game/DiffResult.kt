package com.tt.ug.luckycat.game

/**
 * The way one column of a rolling text moves from its old character to its new one.
 */
enum class DiffResult {
    /**
     * The new character comes in from below: the column runs forward through the character order.
     */
    SCROLL_UP,

    /**
     * The new character comes in from above: the column runs backward through the character order.
     */
    SCROLL_DOWN
}
