/*
 * Click handler bound to a WaitingDialog button. It passes the click to the host's DialogListener
 * through the static report helper, with the request code and data from the arguments, then
 * dismisses the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class WaitingNegativeListener implements android.content.DialogInterface.OnClickListener {
    @SuppressWarnings("TypeMayBeWeakened")
    private final WaitingDialog fragment;

    public WaitingNegativeListener(WaitingDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Call the positive callback event
        WaitingDialog.reportPositive(fragment);

        // Dismiss the dialog
        fragment.dismiss();
    }
}
