package com.tt.ug.luckycat.game;

/**
 * The pendant's extra settings. ExtraConfig declares none yet, so there is nothing to give.
 */
public final class PendantExtraConfig implements ExtraConfig {
}
