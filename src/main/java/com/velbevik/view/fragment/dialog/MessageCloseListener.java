/*
 * Closes the given message input dialog when the view is clicked, without notifying any listener.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

final class MessageCloseListener implements View.OnClickListener {
    private final MessageInputDialog dialog;

    public MessageCloseListener(MessageInputDialog aDialog) {
        dialog = aDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
