/*
 * Each constant carries its reported string in reason. That string differs from name() only in
 * case.
 */
package com.tt.ug.luckycat.game;

/**
 * Why a page is being loaded. The reason string goes into the page events ("reason",
 * "error_load_reason") and the load log.
 */
public enum LoadReason {
    TAB_CLICK("tab_click"),
    NEW_PAGE("new_page"),
    PRE_LOAD("pre_load"),
    MANUAL_RETRY("manual_retry");

    public final String reason;

    LoadReason(String reason) {
        this.reason = reason;
    }
}
