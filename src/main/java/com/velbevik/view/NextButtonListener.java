package com.velbevik.view;

import android.view.View;

import com.velbevik.view.component.calendar.TowDateFragment;

/**
 * Click handler that starts the booking date check with the stored date fragment and link.
 */
final class NextButtonListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view) {
        BookingDateActivity.startDateCheck(activity, fragment, tripId);
    }

    public NextButtonListener(BookingDateActivity bookingdateactivity, TowDateFragment dateFragment, String link)
    {
        super();
        activity = bookingdateactivity;
        fragment = dateFragment;
        tripId = link;
    }

    private final BookingDateActivity activity;
    private final TowDateFragment fragment;
    private final String tripId;
}
