package com.velbevik.view.component;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.velbevik.tools.FontManager;

public class IconTextView2 extends AppCompatTextView {
  /**
   * Base icon text view; each constructor calls the overridable applyFont, so subclasses pick
   * their own font.
   */
  public IconTextView2(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
    applyFont();
  }

  protected void applyFont() {
    setTypeface(FontManager.getMtripFont(getContext().getApplicationContext()));
  }

  public IconTextView2(Context context, AttributeSet attr) {
    super(context, attr);
    applyFont();
  }

  public IconTextView2(Context context) {
    super(context);
    applyFont();
  }
}
