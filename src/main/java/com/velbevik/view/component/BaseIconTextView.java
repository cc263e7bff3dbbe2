/*
 * Text view whose every constructor ends by setting a typeface through applyFont. The call runs
 * inside the constructor, so a subclass override runs before the subclass's own fields are
 * initialised and must not rely on them.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.velbevik.tools.FontManager;

public class BaseIconTextView extends AppCompatTextView {
  /**
   * Base icon text view; each constructor calls the overridable applyFont, so subclasses pick
   * their own font.
   */
  public BaseIconTextView(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
    applyFont();
  }

  protected void applyFont() {
    setTypeface(FontManager.getMtripFont(getContext().getApplicationContext()));
  }

  public BaseIconTextView(Context context, AttributeSet attr) {
    super(context, attr);
    applyFont();
  }

  public BaseIconTextView(Context context) {
    super(context);
    applyFont();
  }
}
