package com.velbevik.view.component;

import android.view.View;

/**
 * Forwards focus changes to EditTextMtrip.onTextFieldFocusChange; only the focus flag is passed.
 */
final class EditTextFocusListener implements View.OnFocusChangeListener {
    private final EditTextMtrip owner;

    public EditTextFocusListener(EditTextMtrip owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        EditTextMtrip.onTextFieldFocusChange(owner, hasFocus);
    }

}
