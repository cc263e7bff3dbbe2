/*
 * Wraps an EditText in a floating-label layout with a clear button and an optional separator,
 * configured from BaseEditText styleable attributes. initView inflates the layout named by
 * getLayout, reads gravity, lines, IME options, text color, hint and max length, and wires a text
 * watcher plus click and focus listeners. Any edit clears the error shown on the label layout. The
 * clear button shows only while the field has focus and hasText holds, and the static handlers
 * clear the text after calling the optional clean listener.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.design.widget.TextInputLayoutM;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.config.AttrResources;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TextFieldUtils;

public class EditTextMtrip extends LinearLayout {

  private TextInputLayoutM textInputLayout;
  View cleanButton;
  EditText textField;
  OnClickListener cleanClickListener;

  /**
   * A non-positive length leaves the field unlimited, and a positive one replaces any existing
   * input filters.
   */
  private static void setMaxLength(int maxLength, EditText editText) {
    if (maxLength <= 0) {
      return;
    }
    editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
  }

  /**
   * The error is drawn by the label layout, and every text change resets it to null.
   */
  public void setError(String error) {
    this.textInputLayout.setError(error);
  }
  
  /**
   * More than two characters counts as text: "abc" is true and "ab" is false, whitespace included.
   */
  public final boolean hasText() {
    return this.textField != null && this.getText() != null && this.getText().toString().length() > 2;
  }

  public Editable getText() {
    return this.textField.getText();
  }

  public void setText(String text) {

    if(this.textField != null)
    {
      this.textField.setText(text);
    }
  }

  public EditTextMtrip(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.initView(context, attrs);
  }

  public EditTextMtrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initView(context, attrs);
  }

  public EditTextMtrip(Context context) {
    super(context);
    this.initView(context, null);
  }

  private void initView(Context context, AttributeSet attrs) {

    if (this.isInEditMode()) {

      // textField is still null here, so this setText call does nothing, and edit mode goes on to
      // inflate the real layout.
      this.setText("edit_mode");

      this.setBackgroundColor(Color.RED);
      this.setMinimumHeight(60);
      this.setMinimumWidth(150);
    }

    LayoutInflater inflater = LayoutInflater.from(context);
    // The views are inflated into this container before the lookups below, and the layout must
    // provide textFieldTIL, textFieldET, cleanTextFieldITV and separatorIV.
    inflater.inflate(getLayout(), this, true);

    this.textInputLayout = (TextInputLayoutM) findViewById(R.id.textFieldTIL);
    this.textField = (EditText) findViewById(R.id.textFieldET);
    if (attrs != null) {
      TypedArray attrsArray = context.obtainStyledAttributes(attrs, AttrResources.StyleableSets.BaseEditText, 0, 0);

      this.textField.setInputType(attrsArray.getInt(8, this.textField.getInputType()));
      // A gravity of 0 is treated as unset and keeps the gravity from the layout.
      int gravity = attrsArray.getInt(3, 0);
      if(gravity !=0){
        this.textField.setGravity(gravity);
      }

      // The -1 default marks an absent attribute, so only values of zero or more override the
      // layout.
      int lines = attrsArray.getInt(5, -1);
      if (lines >= 0) {
        this.textField.setLines(lines);
      }
      int minLines = attrsArray.getInt(6, -1);
      if (minLines >= 0) {
        this.textField.setMinLines(minLines);
      }
      // An IME options value of 0 is treated as unset.
      int imeOptions = attrsArray.getInt(9, 0);
      if (imeOptions !=0) {
        this.textField.setImeOptions(imeOptions);
      }
      // The separator stays visible unless the attribute is explicitly false, and GONE also
      // removes its space.
      boolean separatorVisibility = attrsArray.getBoolean(10, true);
      if(!separatorVisibility){
        findViewById(R.id.separatorIV).setVisibility(GONE);
      }

      // -1 is the marker for an absent color, so the layout's text color is kept.
      int textcolor = attrsArray.getColor(2, -1);

      if(textcolor != -1)
      {
        this.textField.setTextColor(textcolor);
      }
      
      this.textInputLayout.setHint(attrsArray.getString(4));
      EditTextMtrip.setMaxLength(attrsArray.getInt(7, -1), this.textField);

      // recycle comes after the last read from the TypedArray.
      attrsArray.recycle();
    }
    // cleanup button visible only if text entered in field:
    this.cleanButton = findViewById(R.id.cleanTextFieldITV);
    // The field starts empty, so the clear button starts hidden.
    this.cleanButton.setVisibility(INVISIBLE);

    this.textField.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // removes error if it exists when user types:
        EditTextMtrip.this.setError(null);

        // The button is shown only with focus and more than two characters, and INVISIBLE keeps
        // its space.
        EditTextMtrip.this.cleanButton.setVisibility(EditTextMtrip.this.textField.hasFocus() && editable.length() > 2 ? VISIBLE : INVISIBLE);
      }
    });

    // The listener receives this view so the clear action can work on its fields.
    this.cleanButton.setOnClickListener(new EditTextClickListener(this));

    this.textField.setOnFocusChangeListener(new EditTextFocusListener(this));

  }

  public EditText getEditText() {
    return this.textField;
  }
  
  public EditText getTextFieldET() {
    return this.textField;
  }
  
  /**
   * This checks for blank text rather than length, so "   " is empty here even though hasText is
   * true for it.
   */
  public final boolean isEmptyText() {
    return this.textField == null || this.getText() == null || CommonUtils.isBlank(this.getText().toString());
  }

  public void setHint(String hint) {
    this.textInputLayout.setHint(hint);
    // The hint lives on the floating label, and the field's own hint is emptied to avoid a second
    // copy.
    textField.setHint("");
  }

  @Override
  public void setEnabled(boolean enabled) {
    // super is not called, so the container's own enabled flag is unchanged.
    this.textField.setEnabled(enabled);
    this.cleanButton.setEnabled(enabled);
  }
  
  /**
   * Added watchers run alongside the internal one that clears errors and updates the clear button.
   */
  public final void addTextWatcher(TextWatcher textWatcher) {
    this.textField.addTextChangedListener(textWatcher);
  }
  
  public final void removeTextWatcher(TextWatcher textWatcher) {
    this.textField.removeTextChangedListener(textWatcher);
  }

  public void setCleanBtnOnClickListener(OnClickListener cleanClickListener) {
    this.cleanClickListener = cleanClickListener;
  }

  /**
   * Unlike the clear button, this neither calls the clean listener nor TextFieldUtils.afterClear,
   * though the internal watcher still fires.
   */
  public final void clearText() {
    if(this.textField != null) {
      this.textField.setText("");
    }
  }
  
  public void setInputType(int inputType) {
    if(this.textField != null) {
      this.textField.setInputType(inputType);
    }
  }
  
  public void setImeOptions(int flags) {
    if(this.textField != null) {
      this.textField.setImeOptions(flags);
    }
  }
  
  public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
    if(this.textField != null) {
      this.textField.setOnEditorActionListener(l);
    }
  }

  // Clean button click: notifies the listener, then clears the field.
  static void onCleanButtonClick(EditTextMtrip editText, View clicked) {
    // The listener runs before the text is cleared, so it sees the old contents.
    OnClickListener listener = editText.cleanClickListener;
    if (listener != null) {
      listener.onClick(clicked);
    }
    // Clearing fires the watcher, which resets the error and hides the clear button.
    editText.textField.setText("");
    TextFieldUtils.afterClear(editText.textField);
  }

  // Clean button is shown only while the field has focus and more than 2 characters.
  static void onTextFieldFocusChange(EditTextMtrip editText, boolean hasFocus) {
    if (editText.cleanButton != null) {
      // This reuses hasText, so the focus rule matches the watcher's rule of more than two
      // characters.
      if (hasFocus && editText.hasText()) {
        editText.cleanButton.setVisibility(VISIBLE);
        return;
      }
      editText.cleanButton.setVisibility(INVISIBLE);
    }
  }

  /**
   * Subclasses override this to swap the layout, and it must keep the ids and view types that
   * initView looks up.
   */
  protected int getLayout() {
    return R.layout.edit_field_mtrip;
  }
}
