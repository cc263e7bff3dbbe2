/*
 * Forwards a click on its view to the date handler of the flight form fragment it was built with.
 */
package com.velbevik.view.fragment.flight;

import android.view.View;

final class DateClickListener implements View.OnClickListener {

    private final FlightFormFragment fragment;

    public DateClickListener(final FlightFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        fragment.handleDateClick();
    }

}
