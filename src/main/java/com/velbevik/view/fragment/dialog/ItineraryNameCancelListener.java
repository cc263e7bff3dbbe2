/*
 * Handles the Cancel button of ItineraryNameDialog: reports a negative result for the owner, hides
 * the keyboard, then dismisses the owner.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

import com.velbevik.tools.AppUtils;

final class ItineraryNameCancelListener implements DialogInterface.OnClickListener {

    private final ItineraryNameDialog owner;

    public ItineraryNameCancelListener(ItineraryNameDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ItineraryNameDialog.reportNegative(owner);
        AppUtils.hideKeyboard(owner.getActivity());
        owner.dismiss();
    }
}
