/*
 * Handles the 100 ms scale-back step of the pulse: when it ends it resets the view to scale 1 and
 * posts the state's hideRunnable on the root view after 1300 ms; a cancel only resets the scale.
 */
package com.tt.ug.luckycat.game;

import android.animation.Animator;

final class PulseBackListenerB implements Animator.AnimatorListener {
    final PulseUpListenerB upListener;

    PulseBackListenerB(PulseUpListenerB l) {
        upListener = l;
    }

    @Override
    public final void onAnimationStart(Animator a) {
    }

    @Override
    public final void onAnimationEnd(Animator a) {
        upListener.state.pulseView.setScaleX(1);
        upListener.state.pulseView.setScaleY(1);
        upListener.state.rootView.postDelayed(upListener.state.hideRunnable, 1300);
    }

    @Override
    public final void onAnimationCancel(Animator a) {
        upListener.state.pulseView.setScaleX(1);
        upListener.state.pulseView.setScaleY(1);
    }

    @Override
    public final void onAnimationRepeat(Animator a) {
    }
}
