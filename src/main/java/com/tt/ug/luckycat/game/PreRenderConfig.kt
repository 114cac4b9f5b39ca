/*
 * Lists page types to prerender, per-type pool size and page source.
 */
package com.tt.ug.luckycat.game

data class PreRenderConfig(
    val pagePaths: List<Int>,
    val cacheSize: Int,
    val pageProvider: PageProvider
)
