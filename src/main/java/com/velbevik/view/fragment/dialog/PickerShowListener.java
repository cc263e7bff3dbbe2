package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Calls {@code styleButtons} on the picker after the dialog is shown.
 */
final class PickerShowListener implements DialogInterface.OnShowListener {

    /**
     * Keeps the picker and dialog, so onShow passes the concrete AlertDialog and not just the
     * interface.
     */
    private final PickerDialogFragment picker;
    private final AlertDialog dialog;

    /**
     * Constructor.
     *
     * @param picker picker
     * @param dialog dialog
     */
    public PickerShowListener(final PickerDialogFragment picker, final AlertDialog dialog) {
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        // Runs after the dialog becomes visible, when its views are laid out.
        picker.styleButtons(dialog);
    }

}
