/*
 * Grows the height of a view for an ExpandableTextView expand and, on the final frame, releases
 * the height to WRAP_CONTENT and requests focus for the text view.
 */
package com.velbevik.view.component;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ExpandAnimation extends Animation {

  private final ExpandableTextView textView;

  ExpandAnimation(
                  final ExpandableTextView textView, 
                  final View target, 
                  final int startModifier,
                  final int endModifier) {
    this.textView = textView;
    this.target = target;
    this.endHeight = endModifier;
    this.startHeight = startModifier;
  }

  private final int endHeight;
  private final int startHeight;
  private final View target;

  @Override
  protected final void applyTransformation(float interpolatedTime, Transformation t) {
    if (interpolatedTime == 1) {
      // On the last frame the fixed height is replaced by WRAP_CONTENT, so the view sizes to its
      // full text.
      this.target.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      this.textView.requestFocusFromTouch();
    }
    else {
      // Height is endHeight plus a growing share of startHeight: with endHeight 120 and
      // startHeight 400, t=0.5 gives 120 + 200 = 320.
      this.target.getLayoutParams().height = this.endHeight + (int) (this.startHeight * interpolatedTime);
    }

    // Layout is requested on every frame, the last one included, so each new height takes effect.
    this.target.requestLayout();
  }

  @Override
  public final boolean willChangeBounds() {
    // Returning true tells the animation framework that the view's bounds change during the
    // animation.
    return true;
  }
};
