/*
 * Click handler bound to a MessageDialog button. It passes the click to the host's DialogListener
 * through the static report helper, with the request code and data from the fragment's arguments,
 * then dismisses the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class MessageDialogNegativeListener implements android.content.DialogInterface.OnClickListener {
    @SuppressWarnings("TypeMayBeWeakened")
    private final MessageDialog fragment;

    public MessageDialogNegativeListener(MessageDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Call the positive callback event
        MessageDialog.reportPositive(fragment);

        // Dismiss the dialog
        fragment.dismiss();
    }
}
