/*
 * Click handler bound to a WaitingDialog button. It hands the request code and the KY_DATA string
 * to the host's DialogListener through the static report helper, then dismisses the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class WaitingPositiveListener implements android.content.DialogInterface.OnClickListener {
    @SuppressWarnings("TypeMayBeWeakened")
    private final WaitingDialog fragment;

    public WaitingPositiveListener(WaitingDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Call the negative callback event
        WaitingDialog.reportNegative(fragment);

        // Dismiss the dialog
        fragment.dismiss();
    }
}
