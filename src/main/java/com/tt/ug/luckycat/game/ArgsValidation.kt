/*
 * Provides a presence check that rejects nulls and empty strings, plus private helpers that run a
 * block with an error handler or branch on that check.
 */
package com.tt.ug.luckycat.game

private fun runSafely(block: () -> Unit, onError: (Exception) -> Unit) {
    try {
        block.invoke()
    } catch (e: Exception) {
        onError.invoke(e)
    }
}

private fun runIfValid(
    args: Array<Any?>,
    onSuccess: (() -> Unit)?,
    onFailure: (() -> Unit)?
) {
    val valid = areAllPresent(*args)
    when {
        valid -> onSuccess?.invoke()
        !valid && onFailure != null -> onFailure!!()
    }
}

/**
 * Only String values can count as empty, so zero or an empty list passes; with no arguments, all()
 * returns true.
 */
fun areAllPresent(vararg args: Any?): Boolean {
    return args.all {
        when {
            it == null -> false
            it is String && it.isEmpty() -> false
            else -> true
        }
    }
}
