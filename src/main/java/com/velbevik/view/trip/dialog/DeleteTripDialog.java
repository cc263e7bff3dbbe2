/*
 * Shows a confirmation message dialog for removing every visit of the current trip, with Cancel
 * and Delete buttons, text and title read from string resources and passed to the MessageDialog
 * base through the fragment arguments. The built alert dialog gets a show listener that recolors
 * its positive button once the dialog appears.
 */
package com.velbevik.view.trip.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.MessageDialog;

public class DeleteTripDialog extends MessageDialog {
    public static void showDeleteDialog(FragmentManager fm, Context context) {
        // dismissTag is given the same class-based tag that show uses below, so an earlier
        // instance under that tag is handled before the new one is added.
        dismissTag(fm, DeleteTripDialog.class.toString());
        Bundle args = new Bundle();
        DeleteTripDialog dialog = new DeleteTripDialog();
        args.putInt("facebook-session", 1047);
        args.putString("KEY_BTN_NEGATIVE", context.getString(R.string.Cancel));
        args.putString("KEY_BTN_POSITIVE", context.getString(R.string.Delete));
        args.putString("KY_DATA", null);
        args.putString("KY_TEXT", context.getString(R.string.Pressing_reset_trip_button_will_remove_all_the_visits_of_your_trip));
        args.putString("title_key", context.getString(R.string.Delete_itinerary));
        dialog.setArguments(args);
        dialog.show(fm, DeleteTripDialog.class.toString());
    }

    @Override
    protected final AlertDialog buildDialog() {
        AlertDialog dialog = super.buildDialog();
        // AlertDialog buttons can only be fetched once the dialog is shown, so the recoloring is
        // deferred to the show listener rather than done here.
        dialog.setOnShowListener(new DeleteTripShowListener(this, dialog));
        return dialog;
    }
}
