/*
 * Dialog that inflates a fixed layout and wires its OK button to close it; no arguments or state
 * are read, so it looks the same every time it is shown.
 */
package com.velbevik.view.fragment.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;

/**
 * Tells the user that online check-in opens only 24 hours before departure; its button closes it.
 */
public class CheckInTooEarlyDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog framework adds the returned view itself;
        // container only supplies layout params.
        return inflater.inflate(R.layout.check_in_too_early_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wired after inflation since okBtn is looked up in the inflated layout.
        view.findViewById(R.id.okBtn).setOnClickListener(new CloseClickListener(this));
    }

    /** Closes the dialog. */
    static final class CloseClickListener implements View.OnClickListener {
        private final CheckInTooEarlyDialog dialog;

        CloseClickListener(CheckInTooEarlyDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View view) {
            // dismiss comes from the dialog base class; nothing else is cleaned up.
            dialog.dismiss();
        }
    }
}
