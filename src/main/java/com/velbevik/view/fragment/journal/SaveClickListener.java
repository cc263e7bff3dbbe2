/*
 * Forwards a click to CheckInDialogHelper.onSaveRequested, passing the helper given at
 * construction.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
    private final CheckInDialogHelper owner;

    public SaveClickListener(CheckInDialogHelper helper) {
        owner = helper;
    }

    @Override
    public final void onClick(View v) {
        CheckInDialogHelper.onSaveRequested(owner);
    }
}
