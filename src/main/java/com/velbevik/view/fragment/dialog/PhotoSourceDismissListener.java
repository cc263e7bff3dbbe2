/*
 * Forwards a click on any button, whatever the value of which, to DateRangeDialog.handleCancel for
 * the DateRangeDialog it was built with.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class PhotoSourceDismissListener implements DialogInterface.OnClickListener {
    private final DateRangeDialog owner;

    public PhotoSourceDismissListener(DateRangeDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DateRangeDialog.handleCancel(owner);
    }
}
