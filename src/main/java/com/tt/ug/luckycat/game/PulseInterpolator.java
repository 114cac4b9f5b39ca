/*
 * Returns 1 − (1 − t)². For example, t = 0.5 gives 0.75, so three quarters of the change happens
 * in half the time.
 */
package com.tt.ug.luckycat.game;

import android.animation.TimeInterpolator;

/**
 * Eases out: quick at first, slowing into the end, which gives the pulse its snap.
 */
final class PulseInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest;
    }
}
