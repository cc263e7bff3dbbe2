/*
 * An AppCompatImageView holding one optional ImageCallBack; notifyCallBack calls its onFailure, or
 * does nothing when none is set. Setting a callback replaces any earlier one.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageViewWithCallBack extends AppCompatImageView {
  private ImageCallBack imageCallBack;

  public ImageViewWithCallBack(Context context) {
    super(context);
  }

    public ImageViewWithCallBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewWithCallBack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

  public ImageCallBack getImageCallBack() {
    return imageCallBack;
  }

  public void setImageCallBack(ImageCallBack imageCallBack) {
    this.imageCallBack = imageCallBack;
  }

  /**
   * Final, so subclasses cannot change how failure is reported.
   */
  public final void notifyCallBack() {
    if (imageCallBack != null) {
      imageCallBack.onFailure();
    }
  }
}
