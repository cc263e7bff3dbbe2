/*
 * Turns a tap on the add-to-trip button into an AddToTripCallback call that carries a day and a
 * period type id. The period id comes from the checked list row when the dialog shows a list,
 * otherwise from the id resolved in buildDialog. Any exception along the way ends in an error
 * toast instead of propagating.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.support.v7.app.AlertDialog;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.datepicker.DateStrip;
import com.velbevik.tools.TravelGuideUtils;

final class AddToTripPositiveListener implements android.content.DialogInterface.OnClickListener {
    @SuppressWarnings("TypeMayBeWeakened")
    private final AddToTripDialog fragment;
    private final DateStrip popup;
    @SuppressWarnings("TypeMayBeWeakened")
    private final int position;

    public AddToTripPositiveListener(AddToTripDialog fragment, DateStrip popup, int position) {
        this.fragment = fragment;
        this.popup = popup;
        this.position = position;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        try {
            // No callback is made once the activity is unavailable.
            if (fragment.isActivityUnavailable()) {
                return;
            }
            int fromCallbackPeriodTypeId = this.position;
            int fromCallbackDateStripPos = this.popup.getSelectedIndex();
            // Converts the strip's 0-based index to a 1-based day, so index 2 becomes day 3; -1
            // (nothing selected) is passed on as -1.
            if (fromCallbackDateStripPos != -1) {
                fromCallbackDateStripPos++;
            } else {
                fromCallbackDateStripPos = -1;
            }
            final ListView listView = ((AlertDialog) dialog).getListView();
            // AlertDialog has a list view only when single-choice items were set, that is, when
            // buildDialog resolved no period id. Column 0 of the checked row then replaces the
            // preset id.
            if (listView != null) {
                final ListAdapter listAdapter = listView.getAdapter();
                final Cursor periodTypeCursor = (Cursor) listAdapter.getItem(listView.getCheckedItemPosition());
                fromCallbackPeriodTypeId = periodTypeCursor.getInt(0);
            }

            if (fragment.positiveButton != null) {
                // Guards against a repeated tap firing the callback a second time.
                fragment.positiveButton.setEnabled(false);
            }
            // The parent fragment takes precedence over the activity; if neither implements the
            // callback, the selection is dropped.
            if (fragment.getParentFragment() instanceof AddToTripDialog.AddToTripCallback) {
                ((AddToTripDialog.AddToTripCallback) fragment.getParentFragment()).onDayAndPeriodSelected(fromCallbackDateStripPos, fromCallbackPeriodTypeId);
            } else if (fragment.getActivity() instanceof AddToTripDialog.AddToTripCallback) {
                ((AddToTripDialog.AddToTripCallback) fragment.getActivity()).onDayAndPeriodSelected(fromCallbackDateStripPos, fromCallbackPeriodTypeId);
            }
        } catch (final Exception ex) {
            // Any failure, such as a null cursor from the adapter, is shown to the user as a toast
            // built from the error string resource.
            TravelGuideUtils.showMessageToastText(fragment.getActivity(), fragment.getString(R.string.Application_error___Please_try_again___If_it_continues_please_contact_mTrip_s_support_at_STRING,
                    "support@mail.example"));
        }
    }
}
