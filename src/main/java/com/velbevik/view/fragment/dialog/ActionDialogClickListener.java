package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

/**
 * Forwards clicks on the dialog to the {@link DateRangeDialog}.
 * <p/>
 */
final class ActionDialogClickListener implements DialogInterface.OnClickListener {

    private final DateRangeDialog dialog;

    /**
     * Builds a new listener.
     */
    public ActionDialogClickListener(DateRangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface v, int id) {
        // Every button of the dialog ends here; the button id is not passed on.
        DateRangeDialog.handleDialogClick(dialog);
    }
}
