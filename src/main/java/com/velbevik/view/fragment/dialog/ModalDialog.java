package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Message dialog that a touch outside the window cannot cancel.
 */
public final class ModalDialog extends MessageDialog3 {

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Set on the created dialog before it is returned, so the setting is in place before the
        // dialog is shown.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
