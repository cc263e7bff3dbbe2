/*
 * Forwards each click to the static EditTextAutoCompleteTVMtrip.onCleanButtonClick, passing the
 * owning field and the clicked view.
 */
package com.velbevik.view.component;

import android.view.View;

final class AutoCompleteClickListener implements View.OnClickListener {
    private final EditTextAutoCompleteTVMtrip owner;

    public AutoCompleteClickListener(EditTextAutoCompleteTVMtrip owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        EditTextAutoCompleteTVMtrip.onCleanButtonClick(owner, view);
    }

}
