/*
 * Runs when the add-to-trip dialog appears. It applies the shared button styling, then stores the
 * positive button on the fragment so the positive listener can later disable it. This is done in
 * onShow because AlertDialog buttons exist only after the dialog is shown.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class AddToTripShowListener implements android.content.DialogInterface.OnShowListener {
    @SuppressWarnings("TypeMayBeWeakened")
    private final AddToTripDialog fragment;
    private final AlertDialog alertDialog;

    public AddToTripShowListener(AddToTripDialog fragment, AlertDialog alertDialog) {
        this.fragment = fragment;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        fragment.styleButtons(alertDialog);
        // Get the positive button from the dialog
        fragment.positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }
}
