/*
 * Message dialog that lists three share choices, Email, Message and Add to calendar, and reports
 * the chosen index to its host through OnOptionSelectedListener. show replaces any existing
 * instance and stores the message id under mess, along with -111 under facebook-session.
 * buildDialog wires OptionClickListener for selection and ShareOptionsShowListener for show-time
 * setup.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import ar.gob.buenosaires.baturismo.R;

public class ShareOptionsDialog extends MessageDialog {

    public static void show(FragmentManager fragmentManager, int messId) {
        BaseDialog.dismissTag(fragmentManager, ShareOptionsDialog.class.toString());
        final ShareOptionsDialog messageDialog = new ShareOptionsDialog();
        final Bundle arguments = new Bundle();
        arguments.putInt("facebook-session", -111);
        arguments.putInt("mess", messId);
        messageDialog.setArguments(arguments);
        messageDialog.show(fragmentManager, ShareOptionsDialog.class.toString());
    }

    @Override
    protected final AlertDialog buildDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        // The array order fixes the indices: 0 Email, 1 Message, 2 Add to calendar.
        builder.setItems(new CharSequence[]{this.getString(R.string.Email), this.getString(R.string.Message), this.getString(R.string.Add_to_calendar)}, new OptionClickListener(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new ShareOptionsShowListener(this, alertDialog));
        return alertDialog;
    }

    public interface OnOptionSelectedListener {

        /**
         * enType is the index of the selected item.
         */
        void onOptionSelected(int enType);
    }
}
