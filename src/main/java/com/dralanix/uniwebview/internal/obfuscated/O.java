/*
 * Animation listener that acts only when an animation ends: it nulls the container's j field, then
 * reports a finish event through c_2.a. The call carries the container's p name,
 * ShowTransitionFinished or HideTransitionFinished chosen by the show flag, and the transition
 * tag.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.view.animation.Animation;

public final class O implements Animation.AnimationListener {

    public final P a;
    public final boolean b;
    public final String c;

    public O(P container, boolean show, String transitionTag) {
        this.a = container;
        this.b = show;
        this.c = transitionTag;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.a.j = null;
        if (this.b) {
            this.a.c_2.a(this.a.p.getName(), m2.ShowTransitionFinished, this.c);
            return;
        }
        // Only the hide branch sets e_2 to visibility 4 (Android's View.INVISIBLE), and it does so
        // before the hide-finished report.
        this.a.e_2.setVisibility(4);
        this.a.c_2.a(this.a.p.getName(), m2.HideTransitionFinished, this.c);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
