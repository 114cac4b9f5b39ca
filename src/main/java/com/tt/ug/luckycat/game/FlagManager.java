/*
 * Keeps one in-memory boolean, false until setEnabled is called, on a single instance that is
 * created when FlagManagerHolder is first loaded through getInstance.
 */
package com.tt.ug.luckycat.game;

/**
 * Holds a single runtime flag.
 */
public final class FlagManager {

    /**
     * Public, so callers can also write it directly and bypass setEnabled.
     */
    public boolean enabled = false;

    private FlagManager() {
    }

    public static FlagManager getInstance() {
        return FlagManagerHolder.getInstance();
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static final class FlagManagerHolder {
        private static FlagManager INSTANCE = new FlagManager();

        private FlagManagerHolder() {
        }

        public static FlagManager getInstance() {
            return INSTANCE;
        }
    }
}
