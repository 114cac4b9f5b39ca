/*
 * Keeps the pulse view in the shared PulseStateA at scale 1 while a hide animation runs, then
 * makes it GONE whether the animation ends or is cancelled.
 */
package com.tt.ug.luckycat.game;

import android.animation.Animator;
import android.view.View;

final class HideListenerA implements Animator.AnimatorListener {
    final PulseStateA state;

    HideListenerA(PulseStateA s) {
        state = s;
    }

    @Override
    public final void onAnimationStart(Animator a) {
        // The scale is reset at the start so the hide begins from normal size, whatever scale the
        // pulse left behind.
        state.pulseView.setScaleX(1);
        state.pulseView.setScaleY(1);
    }

    @Override
    public final void onAnimationEnd(Animator a) {
        state.pulseView.setScaleX(1);
        state.pulseView.setScaleY(1);
        // On both end and cancel, the view is passed to ViewUtils.hide with GONE.
        ViewUtils.hide(state.pulseView, View.GONE);
    }

    @Override
    public final void onAnimationCancel(Animator a) {
        state.pulseView.setScaleX(1);
        state.pulseView.setScaleY(1);
        // ViewUtils.hide skips the change if the view is already GONE.
        ViewUtils.hide(state.pulseView, View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animator a) {
    }
}
