/*
 * Converts an integer amount in hundredths into display text and into two single digits, a leading
 * digit and the one after it, with whole units capped at 99.
 */
package com.tt.ug.luckycat.game

import java.text.DecimalFormat

object AmountUtils {
    @JvmStatic
    fun formatAmount(rawAmount: Int) : String? {
        // Trailing zeros are dropped: 1200 gives "12", 1250 gives "12.5" and 1234 gives "12.34".
        if(rawAmount % 100 == 0) return (rawAmount / 100).toString()
        if(rawAmount % 10 == 0) {
            return DecimalFormat("0.0").format(rawAmount / 100f)
        }
        return DecimalFormat("0.00").format(rawAmount / 100f)
    }

    @JvmStatic
    fun getLeadingDigit(rawAmount: Int): Int {
        val wholeUnits = (rawAmount / 100).coerceAtMost(99)
        return if(wholeUnits>= 10) wholeUnits / 10 else wholeUnits
    }

    @JvmStatic
    fun isUnderTen(rawAmount: Int): Boolean {
        return rawAmount / 100 < 10
    }

    /**
     * With 2345 the whole units are 23, so the result is 3; with 345 the units are below ten, so
     * the tenths digit 4 is returned.
     */
    @JvmStatic
    fun getDecimalDigit(rawAmount: Int): Int {
        val wholeUnits = (rawAmount / 100).coerceAtMost(99)
        val decimal = rawAmount % 100 / 10
        return if(wholeUnits >= 10) wholeUnits % 10 else decimal
    }
}
