/*
 * Holds five constant alphabet strings (decimal, uppercase hexadecimal, binary, lowercase and
 * uppercase Latin), each in ascending character order.
 */
package com.tt.ug.luckycat.game

object CharacterSets {
    const val DIGITS = "0123456789"                 // 数字
    const val HEX_DIGITS = "0123456789ABCDEF"       // 十六进制数字
    const val BINARY_DIGITS = "01"                 // 二进制数字
    const val LOWERCASE_LETTERS = "abcdefghijklmnopqrstuvwxyz"  // 小写字母
    const val UPPERCASE_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"  // 大写字母
}
