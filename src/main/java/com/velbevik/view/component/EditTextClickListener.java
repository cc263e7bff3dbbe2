package com.velbevik.view.component;

import android.view.View;

/**
 * Forwards a click to EditTextMtrip.onCleanButtonClick along with the clicked view.
 */
final class EditTextClickListener implements View.OnClickListener {
    private final EditTextMtrip owner;

    public EditTextClickListener(EditTextMtrip owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        EditTextMtrip.onCleanButtonClick(owner, view);
    }

}
