/*
 * Submits the typed message, along with the int stored under the "facebook-session" argument. The
 * parent fragment receives it if it implements MessageListener; otherwise the activity does, if it
 * implements it. The dialog is dismissed whether or not a listener received the message.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.EditText;

final class MessageSendListener implements View.OnClickListener {
    private final MessageInputDialog dialog;
    private final EditText editText;

    public MessageSendListener(MessageInputDialog aDialog, EditText aEditText) {
        dialog = aDialog;
        editText = aEditText;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.getParentFragment() instanceof MessageInputDialog.MessageListener) {
            ((MessageInputDialog.MessageListener) dialog.getParentFragment()).onMessageSubmitted(editText.getText().toString(), dialog.getArguments().getInt("facebook-session"));
        } else if (dialog.getActivity() instanceof MessageInputDialog.MessageListener) {
            ((MessageInputDialog.MessageListener) dialog.getActivity()).onMessageSubmitted(editText.getText().toString(), dialog.getArguments().getInt("facebook-session"));
        }
        dialog.dismiss();
    }
}
