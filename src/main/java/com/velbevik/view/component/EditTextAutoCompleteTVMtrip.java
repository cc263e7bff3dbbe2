/*
 * Wraps an AutoCompleteTextView in a floating-label layout with a clear button, configured from
 * BaseEditText styleable attributes. initView inflates the layout named by getLayout, applies the
 * attributes, and wires a text watcher, a click listener and a focus listener. The clear button's
 * visibility follows one rule in two places: the field must have focus and more than two
 * characters. The static handlers let the click and focus listeners clear the text, call the
 * optional clean listener and update the button.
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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.config.AttrResources;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.TextFieldUtils;

public class EditTextAutoCompleteTVMtrip extends LinearLayout {

  private TextInputLayoutM textInputLayout;
  /**
   * These fields are package-private so the static handlers below can reach them; all stay null in
   * edit mode because initView returns early.
   */
  View cleanButton;
  AutoCompleteTextView textField;
  OnClickListener cleanClickListener;

  /**
   * A non-positive length leaves the field unlimited, and a positive one replaces any filters
   * already on the field with a single length filter.
   */
  private static void setMaxLength(int maxLength, EditText editText) {
    if (maxLength <= 0) {
      return;
    }
    editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
  }

  public Editable getText() {
    return textField.getText();
  }
  
  /**
   * The null check covers edit mode, where textField is never inflated.
   */
  public void setText(String text) {
    if(textField != null)
      textField.setText(text);
  }

  public EditTextAutoCompleteTVMtrip(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.initView(context, attrs);
  }

  public EditTextAutoCompleteTVMtrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initView(context, attrs);
  }

  public EditTextAutoCompleteTVMtrip(Context context) {
    super(context);
    this.initView(context, null);
  }

  private void initView(Context context, AttributeSet attrs) {

    if (this.isInEditMode()) {

      // In the layout editor a red placeholder box is shown instead of inflating the real layout.
      this.setBackgroundColor(Color.RED);
      this.setMinimumHeight(60);
      this.setMinimumWidth(150);
      return;
    }

    LayoutInflater inflater = LayoutInflater.from(context);
    // The views are attached under this LinearLayout, so the findViewById lookups below search the
    // inflated layout.
    inflater.inflate(getLayout(), this, true);

    this.textInputLayout = (TextInputLayoutM) findViewById(R.id.textFieldTIL);
    this.textField = (AutoCompleteTextView) findViewById(R.id.textFieldET);
    // Suggestions appear only after three characters are typed.
    this.textField.setThreshold(3);
    if (attrs != null) {
      TypedArray attrsArray = context.obtainStyledAttributes(attrs, AttrResources.StyleableSets.BaseEditText, 0, 0);

      // Indexes refer to positions in the BaseEditText styleable set. When no input type is set,
      // the field keeps its current input type.
      this.textField.setInputType(attrsArray.getInt(8, this.textField.getInputType()));

      this.textInputLayout.setHint(attrsArray.getString(4));

      // The -1 default means the attribute was absent, so the line settings from the layout are
      // kept.
      int lines = attrsArray.getInt(5, -1);
      if (lines >= 0) {
        this.textField.setLines(lines);
      }
      int minLines = attrsArray.getInt(6, -1);
      if (minLines >= 0) {
        this.textField.setMinLines(minLines);
      }

      this.textInputLayout.setHint(attrsArray.getString(4));
      // When the attribute is absent, -1 reaches setMaxLength and no length filter is set.
      EditTextAutoCompleteTVMtrip.setMaxLength(attrsArray.getInt(7, -1), this.textField);

      // Index 0 holds a font name, and a blank value keeps the field's current typeface.
      String tf = attrsArray.getString(0);
      if (!CommonUtils.isBlank(tf)) {
        this.textField.setTypeface(FontManager.loadFont(tf, this.getContext()));
      }

      // recycle comes after every read, because the TypedArray must not be used once it has been
      // returned.
      attrsArray.recycle();
    }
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
        // For example, with focus "abc" shows the button and "ab" hides it, and INVISIBLE keeps
        // the button's space in the layout.
        EditTextAutoCompleteTVMtrip.this.cleanButton.setVisibility(EditTextAutoCompleteTVMtrip.this.textField.hasFocus() && editable.length() > 2 ? VISIBLE : INVISIBLE);
        if (EditTextAutoCompleteTVMtrip.this.textChangeListener != null)
          EditTextAutoCompleteTVMtrip.this.textChangeListener.onTextEdited(editable);
      }
    });

    // The listener receives this view so the clear action can work on its fields.
    this.cleanButton.setOnClickListener(new AutoCompleteClickListener(this));

    this.textField.setOnFocusChangeListener(new AutoCompleteFocusListener(this));

  }

  public void setHint(String hint) {
    this.textInputLayout.setHint(hint);
    // The hint goes to the floating label, and the field's own hint is emptied so it is not shown
    // twice.
    textField.setHint("");
  }

  @Override
  public void setEnabled(boolean enabled) {

    // super is not called, so only the field and the clear button change state and the container
    // keeps its own enabled flag.
    this.textField.setEnabled(enabled);
    this.cleanButton.setEnabled(enabled);

  }

  public void setError(String error) {
    this.textField.setError(error);
  }

  public EditText getEditText() {
    return this.textField;
  }

  /**
   * The listener is called before the field is cleared, so it can still read the old text.
   */
  public void setCleanBtnOnClickListener(OnClickListener cleanClickListener) {
    this.cleanClickListener = cleanClickListener;

  }
  
  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    this.textField.setOnItemClickListener(listener);
  }
  
  public interface TextChangeListener {
    void onTextEdited(Editable editable);
  }
  
  /**
   * The bound requires an adapter that is both a ListAdapter and Filterable, which
   * AutoCompleteTextView needs to filter suggestions.
   */
  public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
    this.textField.setAdapter(adapter);
  }
  
  /**
   * Null means no listener, and the text watcher checks for null before calling it.
   */
  private TextChangeListener textChangeListener;
  public void setOnTextChange(TextChangeListener listener) {
    this.textChangeListener =listener;
  }

  // Clean button click: notifies the listener, then clears the field.
  static void onCleanButtonClick(EditTextAutoCompleteTVMtrip editText, View clicked) {
    OnClickListener listener = editText.cleanClickListener;
    if (listener != null) {
      listener.onClick(clicked);
    }
    // Clearing the text fires afterTextChanged, which hides the clear button and passes the empty
    // text to the text change listener.
    editText.textField.setText("");
    TextFieldUtils.afterClear(editText.textField);
  }

  // Clean button is shown only while the field has focus and more than 2 characters.
  static void onTextFieldFocusChange(EditTextAutoCompleteTVMtrip editText, boolean hasFocus) {
    if (editText.cleanButton != null) {
      // The null checks let this run safely before the field exists, and the length test is the
      // same more-than-two rule as the watcher.
      if (hasFocus && editText.textField != null && editText.getText() != null && editText.getText().toString().length() > 2) {
        editText.cleanButton.setVisibility(VISIBLE);
        return;
      }
      editText.cleanButton.setVisibility(INVISIBLE);
    }
  }

  /**
   * Subclasses override this to swap the layout, which must still contain textFieldTIL, an
   * AutoCompleteTextView textFieldET and cleanTextFieldITV.
   */
  protected int getLayout() {
    return R.layout.edit_field_auto_complete_mtrip;
  }
}
