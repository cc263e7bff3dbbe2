/*
 * Show listener that calls styleButtons on the given ShareOptionsDialog for the given AlertDialog.
 * It must be attached with setOnShowListener before the dialog is shown.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Applies button styling when the dialog is shown, since its buttons are not available before
 * that.
 */
final class ShareOptionsShowListener implements DialogInterface.OnShowListener {
    private final ShareOptionsDialog dialog;
    private final AlertDialog alertDialog;

    public ShareOptionsShowListener(ShareOptionsDialog dialog, AlertDialog alertDialog) {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        dialog.styleButtons(alertDialog);
    }
}
