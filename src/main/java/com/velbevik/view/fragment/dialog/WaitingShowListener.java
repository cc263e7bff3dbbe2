/*
 * Runs when a WaitingDialog appears. It applies the shared button styling, then centres the
 * message text, which can only be found once the dialog's views exist.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

final class WaitingShowListener implements android.content.DialogInterface.OnShowListener {
    @SuppressWarnings("TypeMayBeWeakened")
    private final WaitingDialog fragment;
    private final AlertDialog alertDialog;

    public WaitingShowListener(WaitingDialog fragment, AlertDialog alertDialog) {
        this.fragment = fragment;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        fragment.styleButtons(alertDialog);

        //REM SET TEXT TO THE CENTER
        final View viewr = alertDialog.findViewById(android.R.id.message);
        // The instanceof check also covers a null result, which happens when no message view
        // exists.
        if (viewr instanceof TextView) {
            final TextView textView = (TextView) viewr;
            textView.setGravity(Gravity.CENTER);
        }
    }
}
