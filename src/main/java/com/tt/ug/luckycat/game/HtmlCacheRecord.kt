/*
 * Immutable record of a cached HTML file: its key, its file path and its cache time.
 */
package com.tt.ug.luckycat.game

data class HtmlCacheRecord(
    val key: String,
    val filePath: String,
    val cacheTime: Long
) {
    companion object {
        private fun create(key: String, filePath: String, cacheTime: Long): HtmlCacheRecord {
            return HtmlCacheRecord(key, filePath, cacheTime)
        }
    }
}
