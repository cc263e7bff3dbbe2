/*
 * Shrinks the height of a view for an ExpandableTextView collapse and, on the final frame, has the
 * text view show its collapsed text and take focus from touch.
 */
package com.velbevik.view.component;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class CollapseAnimation extends Animation {
  private final ExpandableTextView textView;

  CollapseAnimation(final ExpandableTextView textView, final View target, final int startModifier, final int endModifier) {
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
    // Only on the last frame does updateDisplay run, so the long text stays visible while the
    // height shrinks.
    if (interpolatedTime == 1) {
      this.textView.updateDisplay();
      this.textView.requestFocusFromTouch();
    }
    else {
      // Height falls linearly from startHeight and is floored at endHeight: with start 400 and end
      // 120, t=0.5 gives 200 and t=0.8 gives max(80, 120) = 120.
      this.target.getLayoutParams().height = Math.max(this.startHeight - (int) (this.startHeight * interpolatedTime), this.endHeight);
      this.target.requestLayout();
    }
  }

  @Override
  public final boolean willChangeBounds() {
    return true;
  }
};
