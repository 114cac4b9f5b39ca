/*
 * Callbacks for ad preload: loaded (with cache hit flag) or failed with code and message.
 */
package com.tt.ug.luckycat.game

interface AdPreloadListener {
    fun onAdPreLoaded(hitcache: Boolean)
    fun onAdPreLoadFail(code: Int, msg: String?)
}
