/*
 * Handles the Cancel button of the add-to-trip dialog. It passes the click to the host's
 * DialogListener through the static report helper declared in BaseDialog, then dismisses the
 * dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class AddToTripNegativeListener implements android.content.DialogInterface.OnClickListener {
    @SuppressWarnings("TypeMayBeWeakened")
    private final AddToTripDialog fragment;

    public AddToTripNegativeListener(AddToTripDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        AddToTripDialog.reportPositive(fragment);
        fragment.dismiss();
    }
}
