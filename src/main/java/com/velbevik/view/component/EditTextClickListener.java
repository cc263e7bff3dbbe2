package com.velbevik.view.component;

import android.view.View;

/**
 * Forwards a click to EditTextMtrip.handleCleanClick along with the clicked view.
 */
final class EditTextClickListener implements View.OnClickListener {
    private final EditTextMtrip owner;

    public EditTextClickListener(EditTextMtrip owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        EditTextMtrip.handleCleanClick(owner, view);
    }

}
