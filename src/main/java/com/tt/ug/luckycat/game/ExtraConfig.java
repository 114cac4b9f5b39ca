package com.tt.ug.luckycat.game;

/**
 * Extra settings of the pendant, handed in through PendantViewConfig. It declares no settings yet.
 */
public interface ExtraConfig {
}
