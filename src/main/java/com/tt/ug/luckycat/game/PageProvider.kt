/*
 * Supplies a fresh browser page for a page type, or null.
 */
package com.tt.ug.luckycat.game

interface PageProvider {

    fun getPage(pageType: Int): BrowserPage?

}
