/*
 * Forwards focus changes to the static EditTextAutoCompleteTVMtrip.onTextFieldFocusChange, passing
 * the owner and the focus flag but not the view.
 */
package com.velbevik.view.component;

import android.view.View;

final class AutoCompleteFocusListener implements View.OnFocusChangeListener {
    private final EditTextAutoCompleteTVMtrip owner;

    public AutoCompleteFocusListener(EditTextAutoCompleteTVMtrip owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        EditTextAutoCompleteTVMtrip.onTextFieldFocusChange(owner, hasFocus);
    }

}
