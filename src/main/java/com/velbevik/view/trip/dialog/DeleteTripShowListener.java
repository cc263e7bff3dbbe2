/*
 * Runs when the delete-trip alert dialog appears and gives its positive button a red color state
 * list, loaded from a drawable resource through the owning fragment's context.
 */
package com.velbevik.view.trip.dialog;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

final class DeleteTripShowListener implements DialogInterface.OnShowListener {
    private final DeleteTripDialog owner;
    private final AlertDialog dialog;

    public DeleteTripShowListener(DeleteTripDialog owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The button is looked up on the AlertDialog captured at construction, not on the
        // DialogInterface argument.
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ColorStateList color = AppUtils.getColorStateList(owner.getContext(), R.drawable._txt_icon_red_color);
        positive.setTextColor(color);
    }
}
