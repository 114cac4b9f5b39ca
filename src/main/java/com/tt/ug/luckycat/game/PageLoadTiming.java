/*
 * A field bag with no logic. Stage timestamps, the durations between them and flags describing how
 * the page was loaded all start at their defaults and are set elsewhere.
 */
package com.tt.ug.luckycat.game;

/**
 * Timings and flags of one page load, filled by {@link PageHook} and read by the page events.
 * Timestamps are wall-clock milliseconds; -1 means "not reached yet".
 */
public final class PageLoadTiming {
    public String url;
    public LoadReason loadReason;
    public LoadMode loadMode;
    /** "new_page", "tab_first" or "tab". */
    public String pageLoadType = "new_page";
    public boolean firstCreate;
    public boolean tab;
    public boolean pageVisible;
    public boolean pageOut;
    /** True from the load start until the page is shown or the error page is. */
    public boolean loading;
    public boolean currentPrecreate;
    public boolean htmlCache;
    /** Set when a stage is reached twice or before the one it is measured from. */
    public boolean timingError;

    public long pageLoadStartTimestamp = -1L;
    public long pageLoadEndTimestamp = -1L;
    public long loadResourceSuccessTimestamp = -1L;
    public long loadTemplateSuccessTimestamp = -1L;
    public long startLoadUrlTimestamp = -1L;
    public long webViewCreateStartTimestamp = -1L;
    public long webViewCreateEndTimestamp = -1L;
    /**
     * Unlike the other timestamps, this one starts at 0, so an unset value reads as 0 rather than
     * -1.
     */
    public long loadingShowTimestamp = 0L;
    public long firstLoadUrlTimestamp = -1L;
    public long loadUrlTimestamp = -1L;

    /** Load start to load end. */
    public long pageLoadDuration = -1L;
    /** Resources loaded (page finished) to load end, i.e. the page script's own part. */
    public long resourceToLoadEndDuration = -1L;
    /** Load start to the WebView's loadUrl. */
    public long startLoadUrlDuration = -1L;
    /** loadUrl to the page started (template). */
    public long loadTemplateDuration = -1L;
    /** loadUrl to the page finished (resources). */
    public long loadResourceDuration = -1L;
    /** Page started to page finished. */
    public long templateToResourceDuration = -1L;
}
