/*
 * Holds the shared state of one pulse chain that the listeners read. start() and hideRunnable each
 * store their animator in pulseAnimator, so cancel() stops whichever is running. start() resets
 * alpha, scale and visibility, then grows the view to 1.2× over 200 ms. hideRunnable fades alpha
 * to 0 over 200 ms.
 */
package com.tt.ug.luckycat.game;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * A view that pops up with a pulse, stays a moment and fades out: {@link #start()} shows
 * {@link #pulseView} and grows it, PulseUpListenerA brings it back to full size,
 * PulseBackListenerA schedules {@link #hideRunnable} on {@link #rootView}, and HideListenerA
 * hides the view once faded.
 */
final class PulseStateA {
    final View rootView;
    final View pulseView;
    /**
     * The animator running on {@link #pulseView}, kept so {@link #cancel()} can stop it.
     */
    ViewPropertyAnimator pulseAnimator;
    final Runnable hideRunnable;

    PulseStateA(View rootView, View pulseView) {
        this.rootView = rootView;
        this.pulseView = pulseView;
        this.hideRunnable = new Runnable() {
            @Override
            public void run() {
                pulseAnimator = PulseStateA.this.pulseView.animate();
                pulseAnimator.alpha(0f).setDuration(200).setListener(new HideListenerA(PulseStateA.this)).start();
            }
        };
    }

    void start() {
        // Cancelling first makes start() restartable mid-pulse: a pending hide is dropped, so an
        // old chain cannot hide the new pulse.
        cancel();
        pulseView.setAlpha(1f);
        pulseView.setScaleX(1f);
        pulseView.setScaleY(1f);
        pulseView.setVisibility(View.VISIBLE);
        pulseAnimator = pulseView.animate();
        pulseAnimator.scaleX(1.2f).scaleY(1.2f).setDuration(200).setInterpolator(new PulseInterpolator()).setListener(new PulseUpListenerA(this)).start();
    }

    void cancel() {
        rootView.removeCallbacks(hideRunnable);
        if (pulseAnimator != null) {
            // The listener is cleared before cancel(), since cancelling would otherwise notify it
            // and let the old chain go on.
            pulseAnimator.setListener(null);
            pulseAnimator.cancel();
        }
    }
}
