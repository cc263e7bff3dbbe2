/*
 * Show listener that, when the dialog appears, asks the owning CityAreaDialog to style the buttons
 * of the stored AlertDialog, ignoring the interface argument.
 */
package com.velbevik.view.trip.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class CityAreaShowListener implements DialogInterface.OnShowListener {
    private final CityAreaDialog dialog;
    private final AlertDialog alertDialog;

    public CityAreaShowListener(CityAreaDialog dialog, AlertDialog alertDialog) {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.dialog.styleButtons(alertDialog);
    }
}
