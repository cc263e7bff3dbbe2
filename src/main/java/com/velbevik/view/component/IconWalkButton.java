/*
 * An AddRemoveButtonTextView that never reapplies padding and colors itself from the added flag: a
 * main-color background with the white text color list when added, and a white background with the
 * green text color list otherwise.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public class IconWalkButton extends AddRemoveButtonTextView {
  public IconWalkButton(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
  }

  public IconWalkButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public IconWalkButton(Context context) {
    super(context);
  }

  /**
   * Empty and final, so padding is never reset through this method.
   */
  @Override
  public final void applyPadding() {

  }

  @Override
  public final void updateColors() {
    // Does nothing in the layout editor.
    if (isInEditMode()) return;

    setBackgroundColor(AppUtils.getColorValue(getContext(), added ? R.color.mainColor : R.color.white));
    setTextColor(added ? AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_white_color)
            : AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_green_color));
  }
}
