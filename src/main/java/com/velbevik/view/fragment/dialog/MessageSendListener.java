package com.velbevik.view.fragment.dialog;

import android.view.View;
import android.widget.EditText;

/**
 * Send button: delivers the text, including an empty one, then closes.
 */
final class MessageSendListener implements View.OnClickListener {
    private final MessageDialog2 dialog;
    private final EditText editText;

    public MessageSendListener(MessageDialog2 aDialog, EditText aEditText) {
        dialog = aDialog;
        editText = aEditText;
    }

    @Override
    public final void onClick(View v) {
        // The parent fragment is checked before the activity, so at most one receives the message.
        // If neither listens, the dialog still closes.
        if (dialog.getParentFragment() instanceof MessageDialog2.MessageListener) {
            ((MessageDialog2.MessageListener) dialog.getParentFragment()).onMessageSubmitted(editText.getText().toString(), dialog.getArguments().getInt("facebook-session"));
        } else if (dialog.getActivity() instanceof MessageDialog2.MessageListener) {
            ((MessageDialog2.MessageListener) dialog.getActivity()).onMessageSubmitted(editText.getText().toString(), dialog.getArguments().getInt("facebook-session"));
        }
        dialog.dismiss();
    }
}
