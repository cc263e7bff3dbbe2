/*
 * Opens a full-screen dialog with a message field, an optional title, and back and send buttons.
 * showDialog packs the title, the starting text and an int session key into the arguments.
 * onViewCreated reads the title and starting text back and wires the buttons, handing the EditText
 * to the send listener. The sent text is meant for a MessageListener on the parent fragment or the
 * host activity.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.CommonUtils;

/**
 * Dialog used to get a message from the user
 */
public class MessageInputDialog extends BaseDialog {
    /**
     * Bundle key for the text the message field starts with.
     */
    private static final String previous_message_key = "previous_message_key";

    /**
     * Closes any open instance first, so only one is shown under this tag. messageSessionKey is
     * stored under "facebook-session" and passed back to the listener as given.
     */
    public static void showDialog(FragmentManager supportFragmentManager, String previousTitle, String previousMessageToShow, int messageSessionKey) {
        // Uses the same tag as the show call below, which is what lets this call find an earlier
        // instance.
        dismissTag(supportFragmentManager, MessageInputDialog.class.toString());
        MessageInputDialog newFragment = new MessageInputDialog();
        // Full-screen dialog theme, applied before show.
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        // Supply input parameters as arguments.
        Bundle args = new Bundle();
        // The title key is a literal both here and in onViewCreated, so the two must stay
        // identical.
        args.putString("title_key", previousTitle);
        args.putString(previous_message_key, previousMessageToShow);
        // onViewCreated does not read this key. The value only rides along in the arguments.
        args.putInt("facebook-session", messageSessionKey);
        newFragment.setArguments(args);
        newFragment.show(supportFragmentManager, MessageInputDialog.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //  initialise the dialog
        return inflater.inflate(R.layout.get_user_message_activity, container);
    }

    /**
     * Runs after onCreateView inflated get_user_message_activity, so every id looked up below must
     * exist in that layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // get the message field
        EditText et = (EditText) view.findViewById(R.id.messageET);
        // set the previous text
        String previousMessageToShow = getArguments().getString(previous_message_key);
        // Relies on the arguments set in showDialog. A missing title gives null, and the layout's
        // title is then left unchanged.
        String title = getArguments().getString("title_key");
        // if there's a title to show, show it
        if (!CommonUtils.isBlank(title)) {
            // The title view is only looked up when there is a title; otherwise the layout's own
            // text stays.
            TextView titleTV = (TextView) view.findViewById(R.id.titleGuidePoiRateActivity);
            titleTV.setText(title);
        }
        // A blank previous message leaves the field empty.
        if (!CommonUtils.isBlank(previousMessageToShow)) {
            et.setText(previousMessageToShow);
        }
        //  back btn
        view.findViewById(R.id.backBtn).setOnClickListener(new MessageCloseListener(this));
        //  send btn
        view.findViewById(R.id.sendBtn).setOnClickListener(new MessageSendListener(this, et));
    }

    /**
     * Implemented by the parent fragment or the host activity to receive the sent text.
     */
    public interface MessageListener {
        /**
         * messengerSessionKey is the int given to showDialog, returned unchanged so the receiver
         * can tell its requests apart.
         */
        void onMessageSubmitted(String aMessage, int messengerSessionKey);
    }
}
