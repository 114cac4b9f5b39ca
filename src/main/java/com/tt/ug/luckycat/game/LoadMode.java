/*
 * Two container kinds; a caller picks one for each page load.
 */
package com.tt.ug.luckycat.game;

/**
 * Container a page is loaded in: a plain H5 page, or a page pre-rendered before it is shown.
 * Reported as container_type "h5" / "pre_render".
 */
public enum LoadMode {
    H5,
    PRE_RENDER
}
