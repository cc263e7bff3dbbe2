/*
 * A LinearLayout that inflates a toggle layout with a main button, an icon text and an instruction
 * text, and switches between an on and an off look. Callers set background ids, on/off icon
 * strings and text colors through the setters, then call setChecked to apply one set. Clicks and
 * background changes are forwarded to the main button. In edit mode nothing is inflated, so the
 * child view fields stay null, and clearViews sets them back to null later.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.CommonUtils;

public class IconTextViewToggle extends LinearLayout {

  private TextView iconTextView;
  protected TextView instructionTextView;

  private View mainButton;

  /**
   * -1 marks an unset background; setChecked changes the background only when both ids are set.
   */
  protected int bkgOn = -1;
  protected int bkgOff = -1;

  public boolean checked;
  private String textOn;
  private String textOff;

  /**
   * Colors passed by setChecked to setTextColor; they stay -1 until set.
   */
  private int instructionTextColorOn = -1;
  private int instructionTextColorOff = -1;

  public IconTextViewToggle(Context context) {
    super(context);

    initView(context);
  }

  public IconTextViewToggle(Context context, AttributeSet attrs) {
    super(context, attrs);

    initView(context);
  }

  protected void initView(Context context) {

    // Skipping inflation in the editor leaves every child view field null.
    if (isInEditMode())
      return;

    LayoutInflater.from(context).inflate(getLayout(), this, true);

    mainButton = this.findViewById(R.id.mainButton);
    // The main button takes this view's id, so the view a click listener receives carries the id
    // from XML.
    mainButton.setId(getId());


    iconTextView = (TextView) this.findViewById(R.id.iconBtn);
    instructionTextView = (TextView) this.findViewById(R.id.instructionTV);
  }

  public void setIconText(String iconName) {
    if (iconTextView != null) {
      iconTextView.setText(iconName);
    }
  }

  public void setText(String text) {
    if (instructionTextView != null) {
      instructionTextView.setText(text);
    }
  }

  /**
   * Set backgrounds, strings and colors before calling this. Example: textOn A with a blank
   * textOff leaves the icon text alone, while the colors still change.
   */
  public void setChecked(boolean checked) {
    this.checked = checked;

    if (bkgOn != -1 && bkgOff != -1)
      this.setBackgroundResource((!checked) ? bkgOff : bkgOn);

    if (!CommonUtils.isBlank(textOff) && !CommonUtils.isBlank(textOn)) {
      iconTextView.setText(checked ? textOn : textOff);
    }

    setTextColor(checked ? instructionTextColorOn : instructionTextColorOff);
  }

  public void setTextColor(int color) {
    setIconTextColor(color);
    setInstructionTextColor(color);
  }

  public void setIconTextColor(int color) {
    if (iconTextView != null)
      iconTextView.setTextColor(color);
  }

  public void setInstructionTextColor(int color) {
    if (instructionTextView != null)
      instructionTextView.setTextColor(color);
  }

  /**
   * Registered on the main button only; with no main button the listener is dropped.
   */
  public void setOnClickListener(OnClickListener onClickListener) {
    if (mainButton != null)
      mainButton.setOnClickListener(onClickListener);
  }

  @Override
  public void setBackgroundColor(int color) {
    if (mainButton != null)
      mainButton.setBackgroundColor(color);
  }

  @Override
  public void setBackgroundResource(int id) {
    mainButton.setBackgroundResource(id);
  }

  @Override
  public void setBackgroundDrawable(Drawable background) {
    if (mainButton != null)
      mainButton.setBackgroundDrawable(background);
  }

  public void setBkgOn(int bkgOn) {
    this.bkgOn = bkgOn;
  }

  public void setBkgOff(int bkgOff) {
    this.bkgOff = bkgOff;
  }

  /**
   * The label shows at once; the on/off icon strings take effect at the next setChecked.
   */
  public void setTexts(String label, String textOn, String textOff) {
    setText(label);
    setTextOn(textOn);
    setTextOff(textOff);
  }

  public void setTextOn(String textOn) {
    this.textOn = textOn;
  }

  public void setTextOff(String textOff) {
    this.textOff = textOff;
  }

  public void setInstructionTextColorOff(int instructionTextColorOff) {
    this.instructionTextColorOff = instructionTextColorOff;
  }

  public void setInstructionTextColorOn(int instructionTextColorOn) {
    this.instructionTextColorOn = instructionTextColorOn;
  }

  /**
   * Subclasses may return another layout, which must hold mainButton, iconBtn and instructionTV.
   */
  protected int getLayout() {
    return R.layout.icon_text_view_toggle;
  }

  /**
   * Drops the references to the child views and the on/off strings; after this the null-checked
   * setters skip their work.
   */
  public final void clearViews() {
    mainButton = null;

    textOn = null;
    textOff = null;

    iconTextView = null;
    instructionTextView = null;
  }
}
