/*
 * Relays the show event of one alert dialog to DateRangeDialog's static handler, passing both the
 * owning DateRangeDialog and that alert dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Forwards the show event of the alert dialog to the {@link DateRangeDialog}.
 */
final class ActionDialogShowListener implements DialogInterface.OnShowListener {

    private final DateRangeDialog dialog;
    private final AlertDialog alertDialog;

    public ActionDialogShowListener(DateRangeDialog dialog, AlertDialog alertDialog) {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The parameter shadows the field, so this.dialog picks the DateRangeDialog rather than
        // the window that was shown.
        DateRangeDialog.handleDialogShow(this.dialog, alertDialog);
    }
}
