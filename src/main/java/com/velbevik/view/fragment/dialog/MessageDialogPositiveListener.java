package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

/**
 * Listener for the button built from the positive label; it reports through reportNegative and
 * then dismisses.
 */
final class MessageDialogPositiveListener implements android.content.DialogInterface.OnClickListener {
    @SuppressWarnings("TypeMayBeWeakened")
    private final MessageDialog3 fragment;

    public MessageDialogPositiveListener(MessageDialog3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Call the negative callback event
        MessageDialog3.reportNegative(fragment);

        // Dismiss the dialog
        fragment.dismiss();
    }
}
