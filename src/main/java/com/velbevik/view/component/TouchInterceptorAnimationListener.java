/*
 * Invalidates the owning TouchInterceptor on every animation update, so it is redrawn once per
 * frame while the animator runs.
 */
package com.velbevik.view.component;

import android.animation.ValueAnimator;

final class TouchInterceptorAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    private final TouchInterceptor owner;

    public TouchInterceptorAnimationListener(TouchInterceptor owner) {
        this.owner = owner;
    }

    public final void onAnimationUpdate(ValueAnimator animation) {
        owner.invalidate();
    }

}
