package com.velbevik.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.velbevik.config.AttrResources;
import com.velbevik.view.component.police.TextViewStyleBase;

/**
 * ExpandableTextView
 *
 * <p>
 * A {@link TextViewStyleBase} that can be expanded (shows full text) and
 * collapsed (truncates the text at a maximum length) on a single tap. The
 * default collapsed length is 200 characters, and can be overridden with a
 * custom xml attribute. This only applies while expanding is enabled;
 * otherwise the text is shown as a plain text view.
 *
 */

public class ExpandableTextView extends TextViewStyleBase {
  /**
   * Because this flag is static and false, every instance behaves as a plain text view. The
   * constructor returns before reading trimLength or setting the click handler.
   */
  private static boolean enabled = false;
  private static final int DEFAULT_TRIM_LENGTH = 200;

  // Private State Variables
  private CharSequence originalText;
  private CharSequence trimmedText;
  private TextView.BufferType bufferType;
  int collapsedHeight = -1;
  int expandedHeight = -1;
  boolean collapsed = true;

  int trimLength;

  public ExpandableTextView(Context context) {
    this(context, null);
  }

  public ExpandableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    if (enabled == false)
    {
      return;
    }

    TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrResources.StyleableSets.ExpandableTextView);
    // Attribute 0 of the ExpandableTextView set gives the collapsed length. It falls back to 200
    // when absent.
    this.trimLength = typedArray.getInt(0, ExpandableTextView.DEFAULT_TRIM_LENGTH);
    typedArray.recycle();

    this.setOnClickListener(new ExpandableClickListener(this));
  }

    @Override
  public void setText(final CharSequence text, final TextView.BufferType type){
    if (enabled == false)
    {
      super.setText(text, type);
      return;
    }

    // The full text is kept, so toggling can switch between trimmed and full text without the
    // caller resending it.
    this.originalText = text;
    this.trimmedText = this.getTrimmedText();
    this.bufferType = type;
    this.updateDisplay();
  }

  private CharSequence getTrimmedText() {
    if (this.originalText != null && this.originalText.length() > this.trimLength) {
      // This keeps trimLength+1 characters and then appends an ellipsis. With a trim length of
      // 200, a 500-character text shows 201 characters plus "...".
      return new SpannableStringBuilder(this.originalText, 0, this.trimLength + 1).append("...");
    } else {
      return this.originalText;
    }
  }

  final void updateDisplay()
  {
    // The parent setText is called directly so that the override does not trim the text again.
    super.setText(getDisplayableText(), this.bufferType);
  }

  private CharSequence getDisplayableText() {
    return this.collapsed ? this.trimmedText : this.originalText;
  }

  /**
   * Get the current value of <code>trimLength</code> attribute.
   *
   * @return The current length at which this TextView is trimmed
   */
  public int getTrimLength() {
    return this.trimLength;
  }

  /**
   * Set the length at which this TextView will be trimmed and refresh the
   * displayed text.
   *
   * @param trimLength
   *          The new length to trim this TextView to
   */
  public void setTrimLength(int trimLength) {
    // The trimmed text is rebuilt right away, so the new length applies even while the view is
    // expanded.
    this.trimLength = trimLength;
    this.trimmedText = this.getTrimmedText();
    this.updateDisplay();
  }

  public CharSequence getOriginalText() {
    return this.originalText;
  }

  // Toggles between collapsed and expanded state, animating the height of the tapped view.
  static void toggle(ExpandableTextView textView, View target) {
    // The collapsed height is recorded once, the first time the view is tapped while still
    // collapsed.
    if (textView.collapsedHeight == -1 && textView.collapsed) {
      textView.collapsedHeight = target.getMeasuredHeight();
    }
    // This flips the state. Collapsing keeps the full text until the animation ends, and then
    // updateDisplay switches to the trimmed text.
    textView.collapsed ^= true;
    if (textView.collapsed) {
      int measuredHeight = target.getMeasuredHeight();
      // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values, used here as measure specs.
      target.measure(-1, -2);
      int trimLength = textView.trimLength;
      Animation animation = new CollapseAnimation(textView, target, measuredHeight, trimLength);
      animation.setDuration(500L);
      target.startAnimation(animation);
      return;
    }
    // The full text is set before measuring, so the wrap-content measure reflects the expanded
    // size.
    textView.updateDisplay();
    if (textView.expandedHeight == -1 && !textView.collapsed) {
      textView.expandedHeight = target.getMeasuredHeight();
    }
    if (!textView.collapsed) {
      int measuredHeight = target.getMeasuredHeight();
      target.measure(-1, -2);
      int fullHeight = target.getMeasuredHeight();
      // The height is pinned to the current value, so the animation starts from the collapsed size
      // and does not jump.
      target.getLayoutParams().height = measuredHeight;
      Animation animation = new ExpandAnimation(textView, target, fullHeight, measuredHeight);
      animation.setDuration(200L);
      target.startAnimation(animation);
    }
    textView.requestFocusFromTouch();
  }

}
