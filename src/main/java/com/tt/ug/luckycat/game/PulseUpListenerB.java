/*
 * When the first pulse animation ends, starts a 100 ms return to scale 1 on the same view with
 * PulseInterpolator, keeps that animator in the shared state and chains PulseBackListenerB for the
 * next step.
 */
package com.tt.ug.luckycat.game;

import android.animation.Animator;

final class PulseUpListenerB implements Animator.AnimatorListener {
    final PulseStateB state;

    PulseUpListenerB(PulseStateB s) {
        state = s;
    }

    @Override
    public final void onAnimationStart(Animator a) {
    }

    @Override
    public final void onAnimationEnd(Animator a) {
        state.pulseAnimator = state.pulseView.animate();
        state.pulseAnimator.scaleX(1.0f).scaleY(1.0f).setDuration(100).setInterpolator(new PulseInterpolator()).setListener(new PulseBackListenerB(this)).start();
    }

    @Override
    public final void onAnimationCancel(Animator a) {
    }

    @Override
    public final void onAnimationRepeat(Animator a) {
    }
}
