/*
 * Enum of the four load states a page can be in, with no data attached.
 */
package com.tt.ug.luckycat.game;

/**
 * Load state of a page: NONE before its views are built, LOADING from then until the page
 * reports ready (READY) or fails (ERROR).
 */
public enum PageStatus {
    STATUS_NONE,
    STATUS_PAGE_LOADING,
    STATUS_PAGE_READY,
    STATUS_PAGE_ERROR
}
