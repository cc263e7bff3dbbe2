/*
 * Click handler bound to a MessageDialog button. It hands the request code and the KY_DATA string
 * from the arguments to the host's DialogListener through the static report helper, then dismisses
 * the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class MessageDialogPositiveListener implements android.content.DialogInterface.OnClickListener {
    @SuppressWarnings("TypeMayBeWeakened")
    private final MessageDialog fragment;

    public MessageDialogPositiveListener(MessageDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Call the negative callback event
        MessageDialog.reportNegative(fragment);

        // Dismiss the dialog
        fragment.dismiss();
    }
}
