/*
 * Runs when a MessageDialog appears and applies the fragment's button styling to the given
 * AlertDialog. Styling waits for onShow because the dialog's buttons exist only after it is shown.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class MessageDialogShowListener implements android.content.DialogInterface.OnShowListener {
    @SuppressWarnings("TypeMayBeWeakened")
    private final MessageDialog fragment;
    private final AlertDialog alertDialog;

    public MessageDialogShowListener(MessageDialog fragment, AlertDialog alertDialog) {
        this.fragment = fragment;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        fragment.styleButtons(alertDialog);
    }
}
